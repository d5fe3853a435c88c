package com.jalvirix.delhaize.common.jobs.support;

import android.app.Activity;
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
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.testing.AppTest;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the help, push, upkeep and status-check jobs: the start, the login, the drawer's Help section, dialogs. */
abstract class SupportTest extends AppTest {

    /** Logs in as the seed's test user through the drawer's Login button and the login form. */
    protected void logIn(HomeActivity home) {
        home.findViewById(R.id.login_button).performClick();
        idle();
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_email_edit_txt)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.user_login_password_edit_txt)).setText("Secret123");
        login.findViewById(R.id.user_login_btn).performClick();
        UserModel users = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        waitUntil("the login", () -> users.isLoggedIn() && dialog(login) != null);
        tap(dialog(login), R.id.dialog_button_positive);
        waitUntil("the login screen to close", login::isFinishing);
    }

    /** Lets the main looper's clock run, for animations and delayed messages. */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets real time pass (timers of the app that run on the wall clock) while the main looper runs. */
    protected static void waitReal(Duration time) {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Home's Help tile opens the Help section of the drawer; the entry with the label is clicked there. */
    protected <T extends Activity> T openHelpEntry(HomeActivity home, String label, Class<T> screen) {
        home.findViewById(R.id.btn_help).performClick();
        pass(Duration.ofSeconds(1));
        ListView entries = findList(home.getWindow().getDecorView(), label);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (texts(entries.getChildAt(i)).contains(label)) {
                entries.performItemClick(entries.getChildAt(i), i, entries.getItemIdAtPosition(i));
                idle();
                return follow(home, screen);
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** The message dialog (not a loading indicator) the activity shows last, or null. */
    protected static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DelhaizeBasicDialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null) {
                shown = (DialogFragment) f;
            }
        }
        return shown;
    }

    protected static java.util.List<String> dialogTexts(DialogFragment dialog) {
        return texts(dialog.getDialog().getWindow().getDecorView());
    }

    /** Taps the dialog's button (R.id.dialog_button_positive or R.id.dialog_button_negative). */
    protected static void tap(DialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
        idle();
    }

    private static ListView findList(View v, String label) {
        if (v instanceof ListView && texts(v).contains(label)) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
