package com.jalvirix.delhaize.common.jobs.stores;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.store.StoreManager;
import com.jalvirix.delhaize.common.testing.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the store jobs: the app started to its home screen, the test user logged in through the
 * login screen, a GPS fix the device reports, and taps on what the user sees. The screen is tall enough to show
 * every seeded store in one list.
 */
@Config(qualifiers = "h1600dp")
public abstract class StoreScreens extends AppTest {

    protected LocationManager locationManager;

    @Before
    public void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The search term lives in a process-wide StoreManager; each test starts with none, as the app does. */
    @After
    public void forgetSearch() {
        StoreManager.getInstance().resetFilterConstraint();
    }

    /** The GPS reports a fix at this point (the app waits for one while it shows its stores). */
    protected void moveDeviceTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        idle();
    }

    protected static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Logs anna@example.com in from the home screen's account button, as a logged-out user does. */
    protected void logIn(HomeActivity home) {
        home.findViewById(R.id.btn_my_account).performClick();
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_email_edit_txt)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.user_login_password_edit_txt)).setText("Secret123");
        login.findViewById(R.id.user_login_btn).performClick();
        UserModel users = ((BaseDelhaizeApplication) RuntimeEnvironment.getApplication()).getModel(UserModel.class);
        waitUntil("the login and the user's details", () -> users.isLoggedIn() && users.getRetrievedUser() != null);
    }

    /** The shown row of the list that holds the text. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    protected static void click(View root, String text) {
        View view = shown(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + texts(root));
        }
        view.performClick();
        idle();
    }

    /** The store names the list shows, in order. */
    protected static List<String> storeNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.store_name_title);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** A finger put down and lifted at (x, y) of the view. */
    protected static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }
}
