package com.jalvirix.delhaize.common.jobs.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.testing.AppTest;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account jobs share: typing, the app's dialogs, and logging in through the login screen. */
abstract class AccountJobs extends AppTest {

    static final String ANNA = "anna@example.com";
    static final String PASSWORD = "Secret123";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static boolean visible(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    static UserModel userModel() {
        return BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
    }

    /** The texts of every dialog the activity shows. */
    static List<String> dialogTexts(FragmentActivity a) {
        List<String> out = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing()) {
                out.addAll(texts(d.getWindow().getDecorView()));
            }
        }
        return out;
    }

    static void waitForDialog(FragmentActivity a, String text) {
        waitUntil("a dialog saying " + text, () -> dialogTexts(a).contains(text));
    }

    /** Clicks a button of the showing dialog whose texts hold the given one. */
    static void clickInDialog(FragmentActivity a, String text, int buttonId) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                d.findViewById(buttonId).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog saying " + text + " in " + dialogTexts(a));
    }

    /** Lets the drawer's list animations run their course. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
    }

    /** Opens the side drawer, as the menu button does. */
    static void openDrawer(BaseDelhaizeActivity a) {
        a.openDrawer(BaseDelhaizeActivity.DRAWER_LEFT);
        settle();
    }

    /** The list of the drawer's current level. */
    static ListView menu(Activity a) {
        ViewGroup accordion = a.findViewById(R.id.accordion_view);
        ListView menu = (ListView) accordion.getChildAt(accordion.getChildCount() - 1);
        waitUntil("the drawer's entries", () -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        return menu;
    }

    /** The labels of the drawer's current level. */
    static List<String> menuTexts(Activity a) {
        ListView menu = menu(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            out.addAll(texts(menu.getAdapter().getView(i, null, menu)));
        }
        return out;
    }

    /** Taps the entry with the given label on the drawer's current level. */
    static void clickMenu(Activity a, String label) {
        ListView menu = menu(a);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (texts(row).contains(label)) {
                menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label + " in " + menuTexts(a));
    }

    /** Types the credentials into the login screen and presses Login. */
    LoginActivity submitLogin(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.user_login_email_edit_txt, email);
        type(login, R.id.user_login_password_edit_txt, password);
        click(login, R.id.user_login_btn);
        return login;
    }

    /** Logs in through the login screen and waits for the account details the app asks for next. */
    LoginActivity logIn(String email, String password) {
        LoginActivity login = submitLogin(email, password);
        waitForDialog(login, login.getString(R.string.mobile___login___successful));
        waitUntil("the account details", () -> userModel().getRetrievedUser() != null);
        return login;
    }
}
