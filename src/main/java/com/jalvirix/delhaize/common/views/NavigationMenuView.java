/*
 * Left drawer menu list that builds its entries from one of two string arrays depending on login
 * state, keeps a single checked row, and reports taps to a listener. The checked position lives in
 * a static field, so a new instance starts with the row last selected in any earlier instance. The
 * entry array is chosen once at construction; later login changes reach the adapter only through
 * checkLogin or userLoggedOut.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.NavigationMenuAdapter;
import com.jalvirix.delhaize.common.models.UserModel;

public class NavigationMenuView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Row positions for the logged-in menu. Both sets use the same indexes 0 to 8 and differ only
     * at 9, logout versus login, so either set can be used for the shared rows.
     */
    public static final int LOGGED_IN_ITEM_HOME = 0;
    public static final int LOGGED_IN_ITEM_SHOP = 1;
    public static final int LOGGED_IN_ITEM_PROMOTIONS = 2;
    public static final int LOGGED_IN_ITEM_LISTS = 3;
    public static final int LOGGED_IN_ITEM_ORDERS = 4;
    public static final int LOGGED_IN_ITEM_BOOK_SLOT = 5;
    public static final int LOGGED_IN_ITEM_STORE_FINDER = 6;
    public static final int LOGGED_IN_ITEM_MY_ACCOUNT = 7;
    public static final int LOGGED_IN_ITEM_HELP = 8;
    public static final int LOGGED_IN_ITEM_LOGOUT = 9;

    public static final int ANON_ITEM_HOME = 0;
    public static final int ANON_ITEM_SHOP = 1;
    public static final int ANON_ITEM_PROMOTIONS = 2;
    public static final int ANON_ITEM_LISTS = 3;
    public static final int ANON_ITEM_ORDERS = 4;
    public static final int ANON_ITEM_BOOK_SLOT = 5;
    public static final int ANON_ITEM_STORE_FINDER = 6;
    public static final int ANON_ITEM_MY_ACCOUNT = 7;
    public static final int ANON_ITEM_HELP = 8;
    public static final int ANON_ITEM_LOGIN = 9;

    /**
     * Because the field is static, it outlives any single view and is shared by all instances;
     * setCheckedItem reads it to uncheck the previous row.
     */
    private static int lastSelectedPosition = 0;

    private OnLeftMenuDrawerItemClicked onMenuDrawerItemClicked;
    private final NavigationMenuAdapter adapter;

    public void setOnLeftMenuDrawerItemClicked(OnLeftMenuDrawerItemClicked onMenuDrawerItemClicked) {
        this.onMenuDrawerItemClicked = onMenuDrawerItemClicked;
    }

    public NavigationMenuView(Context context) {

        super(context);

        final UserModel userModel = ((UserModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(UserModel.class));
        String[] listItems;
        if (userModel.isLoggedIn()) {
            listItems = getResources().getStringArray(R.array.mobile___left_menu_list_logged);
        } else {
            listItems = getResources().getStringArray(R.array.mobile___left_menu_list);
        }

        adapter = new NavigationMenuAdapter(context, listItems);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(adapter);
        setDivider(null);
        setDividerHeight(0);
        setCheckedItem(lastSelectedPosition);
        // A transparent cache colour hint keeps the list from filling in a solid colour behind its
        // rows while scrolling.
        setCacheColorHint(0x00000000);
        setBackgroundColor(context.getResources().getColor(R.color.background));
        setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checked row and the stored position are only updated here when a listener is set.
        if (onMenuDrawerItemClicked != null) {
            onMenuDrawerItemClicked.onItemClicked(position);
            setCheckedItem(position);
        }
    }

    public void setCheckedItem(int position) {
        // The previous row is unchecked before the new one is checked, and the position is then
        // stored for the next call; passing the current position unchecks and then rechecks the
        // same row.
        setItemChecked(lastSelectedPosition, false);
        setItemChecked(position, true);
        lastSelectedPosition = position;
    }

    public void checkLogin(){
        final UserModel userModel = ((UserModel) ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(UserModel.class));
        if (userModel.isLoggedIn()){
            adapter.userIsLoggedIn();
        }else{
            adapter.userLoggedOut();
        }
    }

    public void userLoggedOut() {
        adapter.userLoggedOut();
    }

    public interface OnLeftMenuDrawerItemClicked {
        void onItemClicked(int position);
    }
}
