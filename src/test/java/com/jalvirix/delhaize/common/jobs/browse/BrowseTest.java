package com.jalvirix.delhaize.common.jobs.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.ProductDetailActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.testing.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the home, navigation, catalog, search and product detail job tests. */
abstract class BrowseTest extends AppTest {

    /** Starts the app from its launcher and returns the home screen once its banners and strip are shown. */
    HomeActivity home() {
        return loaded(startAtHome());
    }

    /**
     * Waits for the home screen's banners and its strip of promotions: the strip's search answer
     * goes to the bus, where a product list opened meanwhile would take it for its own.
     */
    static HomeActivity loaded(HomeActivity home) {
        ViewPager banners = home.findViewById(R.id.promotions_view_pager);
        waitUntil("the home banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        RecyclerView strip = home.findViewById(R.id.product_horizontal_list_view);
        waitUntil("the product strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 0);
        return home;
    }

    /** Opens the activity that {@code from} started, which covers {@code from} as on a device. */
    <T extends Activity> T open(Activity from, Class<T> type) {
        leave(from);
        return follow(from, type);
    }

    /** The intent {@code from} started last, or null. */
    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lets the main looper's clock run (drawer animations, delayed posts) while answers come in. */
    static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lays the view out on a tall screen, so that lists bind every row. */
    static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        return view;
    }

    /** Taps the clickable view that shows exactly this text, as a finger on the label would. */
    static void tap(View root, String text) {
        View label = shown(laidOut(root), text);
        if (label == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        View target = label;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }

    /**
     * Opens the side drawer and steps back to its top level (the menu tree is one for the whole app,
     * so it may still show the level an earlier screen left open); returns what it shows.
     */
    static List<String> openDrawer(BaseDelhaizeActivity activity) {
        activity.openDrawer(BaseDelhaizeActivity.DRAWER_LEFT);
        settle();
        ViewGroup accordion = activity.findViewById(R.id.accordion_view);
        for (int level = 0; level < 5 && accordion.getChildCount() > 2; level++) {
            activity.onBackPressed();
            settle();
        }
        return drawer(activity);
    }

    /** The entries the side drawer's current level lists (its last list), laid out. */
    static ListView drawerList(Activity activity) {
        ViewGroup accordion = activity.findViewById(R.id.accordion_view);
        return laidOut((ListView) accordion.getChildAt(accordion.getChildCount() - 1));
    }

    /** Everything the side drawer shows: the opened path and the current level's entries. */
    static List<String> drawer(Activity activity) {
        drawerList(activity);
        return texts(activity.findViewById(R.id.accordion_view));
    }

    /** Taps the drawer entry whose text starts with the label (counts follow category names). */
    static void tapDrawer(Activity activity, String label) {
        ListView list = drawerList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String text : texts(list.getChildAt(i))) {
                if (text.startsWith(label)) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer entry " + label + " in " + texts(list));
    }

    /** Opens, over the home screen, the list the drawer's "All products" of Fruit and vegetables opens. */
    ProductListActivity fruit(HomeActivity home) {
        leave(home);
        ProductListActivity fruit = launch(ProductListActivity.class, new Intent(home, ProductListActivity.class)
                .putExtra("com.jalvirix.delhaize.INTENT_PRODUCT_LIST_LINK", "v0100")
                .putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", "Fruit and vegetables"));
        waitUntil("the fruit", () -> names(fruit.findViewById(android.R.id.list)).size() == 4);
        return fruit;
    }

    /** Starts the app, opens the Fruit and vegetables list and taps the product there. */
    ProductDetailActivity detailsOf(String product) {
        ProductListActivity fruit = fruit(home());
        tap(fruit.findViewById(android.R.id.list), product);
        return open(fruit, ProductDetailActivity.class);
    }

    /** The product names the list shows, in order. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        collectNames(laidOut(list), names);
        return names;
    }

    private static void collectNames(View view, List<String> names) {
        if (view.getId() == R.id.product_list_item_product_name) {
            if (((TextView) view).length() > 0) {
                names.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** What the product details show. */
    static List<String> shown(ProductDetailActivity details) {
        return texts(laidOut(details.findViewById(R.id.product_details_fragment_container)));
    }

    /** Logs the seed's test user in through the drawer's Login button and the login screen. */
    void logIn(HomeActivity home) {
        home.findViewById(R.id.login_button).performClick();
        idle();
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_email_edit_txt)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.user_login_password_edit_txt)).setText("Secret123");
        login.findViewById(R.id.user_login_btn).performClick();
        UserModel user = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        waitUntil("the login", user::isLoggedIn);
        settle();
    }
}
