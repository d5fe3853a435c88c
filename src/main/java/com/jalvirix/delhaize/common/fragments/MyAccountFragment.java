/*
 * Builds the account menu from string resources, choosing the row set by the login state read in
 * onActivityCreated. It turns a tapped position into a menu event posted on the shared bus. The
 * loggedIn field links the two steps. Click handling assumes the row order of the array used to
 * build the adapter. Reordering an array without changing onListItemClick, or the reverse, sends
 * taps to the wrong screen.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.MyAccountMenuAdapter;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.AppMenu;
import com.jalvirix.delhaize.common.navtree.otto.events.MainMenuItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.MyAccountItemSelectedEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;

/**
 * My-account menu as a list. A tap posts the same event as the matching drawer entry, so the
 * menu listeners of BaseDelhaizeActivity open the screen. Logged out, the list holds lists,
 * orders and language; lists and orders then lead to the login.
 */
public class MyAccountFragment extends BaseListFragment {

    /**
     * Row texts in the order of MyAccountMenuAdapter's positions.
     */
    private static final int[] LOGGED_IN_ITEMS = {
            R.string.mobile___iphoneandroid___swipemenu___lists,
            R.string.mobile___orders___order,
            R.string.mobile___account___profile___updatepersonaldetails,
            R.string.mobile___account___profile___changepassword,
            R.string.mobile___text___account___profile___updateemailsubmit,
            R.string.mobile___account___profile___communicationpreferences,
            R.string.mobile___iphoneandroid___swipemenu___favorite_pickup_store,
            R.string.mobile___dashboard___changelanguage};

    /**
     * Positions 0, 1 and 2; onListItemClick only singles out 2, the language row.
     */
    private static final int[] LOGGED_OUT_ITEMS = {
            R.string.mobile___iphoneandroid___swipemenu___lists,
            R.string.mobile___orders___order,
            R.string.mobile___dashboard___changelanguage};

    /**
     * Captured when the adapter is built, so clicks are decoded against that same array even if
     * the login state changes while the screen is shown.
     */
    private boolean loggedIn;

    public static MyAccountFragment getInstance() {
        return new MyAccountFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserModel userModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(UserModel.class);
        loggedIn = userModel.isLoggedIn();

        // Each resource id is resolved to its text here; the adapter also receives loggedIn.
        int[] items = loggedIn ? LOGGED_IN_ITEMS : LOGGED_OUT_ITEMS;
        String[] data = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            data[i] = getString(items[i]);
        }
        setListAdapter(new MyAccountMenuAdapter(getActivity(), data, loggedIn));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Object event;
        // Logged out, position 2 is the language row and every other position posts the LOGIN
        // main-menu event; for example, tapping orders at position 1 opens the login.
        if (!loggedIn) {
            event = position == 2 ? new MyAccountItemSelectedEvent(AppMenu.MyAccount.CHANGE_LANG)
                    : new MainMenuItemSelectedEvent(AppMenu.MainMenu.LOGIN);
        } else {
            // Positions follow LOGGED_IN_ITEMS: lists and orders post main-menu events (orders as
            // RESERVATIONS), the rest post account events.
            switch (position) {
                case 0:
                    event = new MainMenuItemSelectedEvent(AppMenu.MainMenu.LISTS);
                    break;
                case 1:
                    event = new MainMenuItemSelectedEvent(AppMenu.MainMenu.RESERVATIONS);
                    break;
                case 2:
                    event = new MyAccountItemSelectedEvent(AppMenu.MyAccount.UPDATE_DETAILS);
                    break;
                case 3:
                    event = new MyAccountItemSelectedEvent(AppMenu.MyAccount.CHANGE_PASSWORD);
                    break;
                case 4:
                    event = new MyAccountItemSelectedEvent(AppMenu.MyAccount.UPDATE_EMAIL);
                    break;
                case 5:
                    event = new MyAccountItemSelectedEvent(AppMenu.MyAccount.COMM_PREFERENCES);
                    break;
                case 6:
                    event = new MyAccountItemSelectedEvent(AppMenu.MyAccount.FAV_PICK_UP_STORE);
                    break;
                // Position 7, the language row, lands here, and so would any higher position.
                default:
                    event = new MyAccountItemSelectedEvent(AppMenu.MyAccount.CHANGE_LANG);
            }
        }
        // This fragment does no navigation itself; it only posts the event.
        BusProvider.getInstance().post(event);
    }
}
