package com.jalvirix.delhaize.common.jobs.basket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.activities.SelectionServicesActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.testing.AppTest;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the basket and slot job tests. It keeps a back stack of the screens it opens: the screen
 * below pauses and stops when another opens over it and comes back when the top one has finished,
 * as on a device (only started screens hear the bus). A tall screen shows whole lists.
 */
@Config(qualifiers = "h2000dp")
public abstract class BasketJobTest extends AppTest {

    protected static final String ANNA = "anna@example.com";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @After
    public void closeStack() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                if (i == stack.size() - 1) {
                    stack.get(i).pause();
                }
                finishAnimations();
                stack.get(i).stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself may refuse a second stop
            }
        }
        stack.clear();
    }

    /** Opens a screen over the one on top, which pauses, and stops once the new one shows. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        stack.add(c);
        c.setup();
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                finishAnimations();
                below.destroy();
                stack.remove(below);
            }
        }
        idle();
        return c.get();
    }

    /** Waits until a screen on the stack asks for a screen of the given type, and opens it. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            for (int i = stack.size() - 1; i >= 0 && found[0] == null; i--) {
                Intent n;
                while ((n = shadowOf(stack.get(i).get()).getNextStartedActivity()) != null) {
                    if (n.getComponent() != null && n.getComponent().getClassName().equals(type.getName())) {
                        found[0] = n;
                    }
                }
            }
            return found[0] != null;
        });
        return open(type, found[0]);
    }

    /** The screen on top has finished: it goes, and the one below comes back. */
    protected Activity back() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        top.pause();
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.restart().start().resume();
        }
        finishAnimations();
        top.stop().destroy();
        idle();
        return below == null ? null : below.get();
    }

    /** The user leaves the app for a few seconds and comes back to the screen on top. */
    protected void leaveAndReturn() throws InterruptedException {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        Thread.sleep(2500);
        top.restart().start().resume();
        idle();
    }

    /** Runs the clock past the views' running animations (a device stops drawing a closed screen). */
    private static void finishAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Like waitUntil, but lets the main looper's clock run, so that layout passes and posted delays happen. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The dialog on top once it holds a view with the given id (a loading dialog may come and go first). */
    protected static Dialog dialog(int withView) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(withView) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickInDialog(int id) {
        dialog(id).findViewById(id).performClick();
        idle();
    }

    /** The texts of the app's message dialog on top. */
    protected static List<String> dialogTexts() {
        return texts(dialog(R.id.dialog_message).getWindow().getDecorView());
    }

    /** The view with the given id next to the text (in the nearest enclosing group that holds both). */
    protected static View beside(View root, String text, int id) {
        for (View v = find(root, text); v != root; v = (View) v.getParent()) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing beside " + text);
    }

    /** Clicks the text: its list item, or the nearest enclosing view that takes clicks. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        while (v != root && !v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        idle();
    }

    private static TextView find(View root, String text) {
        TextView t = findOrNull(root, text);
        if (t == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        return t;
    }

    private static TextView findOrNull(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findOrNull(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** From the splash to the home screen, as the launcher starts the app. */
    protected HomeActivity home() {
        SplashActivity splash = open(SplashActivity.class, null);
        waitUntil("the splash to hand over", splash::isFinishing);
        return next(HomeActivity.class);
    }

    /** Logs Anna in through the login screen, which then asks her to choose a service. */
    protected SelectionServicesActivity login(Activity from) {
        LoginActivity login = open(LoginActivity.class, new Intent(from, LoginActivity.class));
        type(login.getWindow().getDecorView(), R.id.user_login_email_edit_txt, ANNA);
        type(login.getWindow().getDecorView(), R.id.user_login_password_edit_txt, "Secret123");
        login.findViewById(R.id.user_login_btn).performClick();
        UserModel users = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        waitUntil("the login", users::isLoggedIn);
        clickInDialog(R.id.dialog_button_positive);
        waitUntil("the login screen to close", login::isFinishing);
        return next(SelectionServicesActivity.class);
    }

    /** Home with Anna logged in, who chose to pick a service later. */
    protected HomeActivity homeLoggedInChoosingLater() {
        HomeActivity home = home();
        login(home).findViewById(R.id.select_later_button).performClick();
        back();
        return home;
    }

    /** The fruit category, as the drawer opens it. */
    protected ProductListActivity fruit(Activity from) {
        Intent intent = new Intent(from, ProductListActivity.class);
        intent.putExtra(ProductListActivity.INTENT_PRODUCT_CATEGORY, "v0110");
        intent.putExtra(ProductListActivity.INTENT_CATEGORY_NAME, "Fruit");
        ProductListActivity list = open(ProductListActivity.class, intent);
        ListView grid = list.findViewById(android.R.id.list);
        waitFor("the fruit", () -> grid.getChildCount() > 1);
        return list;
    }

    /** Opens the bottom basket of a screen and waits for its product rows. */
    protected View openBasket(Activity screen) {
        screen.findViewById(R.id.basket_handle_button).performClick();
        View basket = screen.findViewById(R.id.content_basket);
        waitFor("the basket rows", () -> texts(basket).contains("Sort") && texts(basket).size() > 13);
        return basket;
    }

    /** Books the first slot that is not full on a slot screen, on the given day button (0: the day shown); gives its time. */
    protected static String bookFreeSlot(Activity slots, int dayButton) {
        ViewGroup times = slots.findViewById(R.id.time_slot_layout);
        waitFor("the time slots", () -> times.getChildCount() > 0);
        if (dayButton != 0) {
            slots.findViewById(dayButton).performClick();
            idle();
        }
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView time = times.getChildAt(i).findViewById(R.id.time_slot);
            if (time.isEnabled()) {
                times.getChildAt(i).performClick();
                waitFor("the booking", slots::isFinishing);
                return time.getText().toString();
            }
        }
        throw new AssertionError("no free slot in " + texts(times));
    }

    protected static Map<String, Object> serverCart() {
        return backend.Main.cart(ANNA);
    }

    /** The quantity of a product in Anna's cart on the server (0 when absent). */
    @SuppressWarnings("unchecked")
    protected static int serverQuantity(String code) {
        for (Map<String, Object> e : (List<Map<String, Object>>) serverCart().get("entries")) {
            if (code.equals(((Map<String, Object>) e.get("product")).get("code"))) {
                return ((Number) e.get("quantity")).intValue();
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected static Object serverSlot(String field) {
        Map<String, Object> slot = (Map<String, Object>) serverCart().get("grocerySlot");
        return slot == null ? null : slot.get(field);
    }
}
