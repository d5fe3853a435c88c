package com.jalvirix.delhaize.common.jobs.cards;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.hd.activities.AddressBookActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.AppMenu;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.navtree.TreeMenuManager;
import com.jalvirix.delhaize.common.navtree.otto.events.MainMenuItemSelectedEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.testing.AppTest;

import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;
import eu.jalvirix.androidlab.ui.treenav.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/** Steps the loyalty, coupon, payment-card, address and scan jobs share. */
abstract class CardsCase extends AppTest {

    static final String ANNA = "anna@example.com";

    /** Starts the app and logs the test user in from the drawer; returns the home screen. */
    HomeActivity signIn() {
        HomeActivity home = startAtHome();
        // what a tap on the drawer's login header posts
        BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.LOGIN));
        idle();
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_email_edit_txt)).setText(ANNA);
        ((EditText) login.findViewById(R.id.user_login_password_edit_txt)).setText("Secret123");
        login.findViewById(R.id.user_login_btn).performClick();
        UserModel users = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        waitUntil("the login and the user's details", () -> users.isLoggedIn() && users.getRetrievedUser() != null);
        return home;
    }

    /** Logs the test user in and opens the address book from My account's Delivery addresses. */
    AddressBookActivity openAddressBook() {
        HomeActivity home = signIn();
        tapAccountEntry(home, R.string.mobile___account___profile___homedelivery);
        return follow(home, AddressBookActivity.class);
    }

    /** A tap on a main-menu entry of the drawer: the entry's own command. */
    static void tapDrawer(Activity on, AppMenu.MainMenu entry) {
        TreeMenuManager.getSharedInstance(on).getReference(entry).getCommand().executeCommand();
        idle();
    }

    /** A tap on an entry of the drawer's My account section, found by its label. */
    static void tapAccountEntry(Activity on, int label) {
        CommandTreeNode<NData> account = TreeMenuManager.getSharedInstance(on).getReference(AppMenu.MainMenu.MY_ACCOUNT);
        for (TreeNode<NData> child : account.getChildren()) {
            if (child.getData().getTextResourceID() == label) {
                ((CommandTreeNode<NData>) child).getCommand().executeCommand();
                idle();
                return;
            }
        }
        throw new AssertionError("no My account entry " + on.getString(label));
    }

    /** The views with the given id under root, in layout order. */
    static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The dialog of the dialog fragment shown under the tag, or null. */
    static Dialog dialog(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }
}
