package com.jalvirix.delhaize.common.jobs.orderslists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.navtree.TreeMenuManager;
import com.jalvirix.delhaize.common.navtree.views.AccordionView;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.lists.ListSyncCompleteEvent;
import com.squareup.otto.Subscribe;
import com.jalvirix.delhaize.common.testing.AppTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;
import eu.jalvirix.androidlab.ui.treenav.tree.TreeNode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the order and list jobs: the app's own login, the drawer, dialogs and lists on
 * screen, and orders placed at the stand-in as another device would place them.
 */
abstract class Shopper extends AppTest {

    static final String ANNA = "anna@example.com";
    /** The stand-in's user with 21 orders of the last three weeks (more than one page of orders). */
    static final String HUGO = "hugo@example.com";

    /**
     * Logs in through the login screen, as the drawer's login entry opens it, closes that screen
     * (so it no longer hears the bus) and opens the home screen.
     */
    protected HomeActivity logIn(String email) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.user_login_email_edit_txt)).setText(email);
        ((EditText) login.findViewById(R.id.user_login_password_edit_txt)).setText("Secret123");
        ListsSynced synced = new ListsSynced();
        BusProvider.getInstance().register(synced);
        login.findViewById(R.id.user_login_btn).performClick();
        UserModel users = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        // a list edited while the login's list sync still runs may be overwritten by it
        waitUntil("the login and its list sync", () -> users.isLoggedIn() && synced.done);
        BusProvider.getInstance().unregister(synced);
        settle(login);
        controller.pause().stop().destroy();
        return launch(HomeActivity.class);
    }

    /** Waits until the value is the expected one; fails showing the last value. */
    protected static <T> void waitFor(String what, java.util.function.Supplier<T> actual, T expected) {
        try {
            waitUntil(what, () -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            org.junit.Assert.assertEquals(what, expected, actual.get());
        }
    }

    /** Hears the end of a sync of the lists with the server. */
    public static final class ListsSynced {
        volatile boolean done;

        @Subscribe
        public void listSyncComplete(ListSyncCompleteEvent event) {
            done = true;
        }
    }

    // ----- the drawer -----

    /** Opens the left drawer at its top level (the drawer's tree is kept by a singleton that outlives a test). */
    @SuppressWarnings("unchecked")
    protected static void openDrawer(BaseDelhaizeActivity activity) {
        TreeMenuManager menu = TreeMenuManager.getSharedInstance(activity);
        List<CommandTreeNode<NData>> top = new ArrayList<>();
        top.add((CommandTreeNode<NData>) menu.getTreeMenu(activity).getRoot());
        for (TreeNode<NData> entry : menu.getTreeMenu(activity).getRoot().getChildren()) {
            top.add((CommandTreeNode<NData>) entry);
        }
        menu.setDataSet(top);
        activity.toggleMenu();
        settle(activity);
    }

    /** The entries the drawer shows at its current level (once its animations ran), each as its texts joined by " | ". */
    protected static List<String> drawer(BaseDelhaizeActivity activity) {
        settle(activity);
        return rows(leaves(activity));
    }

    /** Taps the drawer entry (at the level shown) whose texts contain the given text. */
    protected static void tapDrawer(BaseDelhaizeActivity activity, String entry) {
        ListView list = leaves(activity);
        int i = indexOf(drawer(activity), entry);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle(activity);
    }

    /** A drawer row (at the level shown) as the list draws it, for cells that handle their own taps. */
    protected static View drawerRow(BaseDelhaizeActivity activity, String entry) {
        return row(leaves(activity), indexOf(drawer(activity), entry));
    }

    /** Lets the drawer's animations run: the clock moves on and the window is drawn, as frames would. */
    protected static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
        }
    }

    private static ListView leaves(BaseDelhaizeActivity activity) {
        AccordionView accordion = activity.findViewById(R.id.accordion_view);
        return (ListView) accordion.getChildAt(accordion.getChildCount() - 1);
    }

    private static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no entry " + text + " in " + rows);
    }

    // ----- lists and dialogs on screen -----

    /** The texts of each item of a list, as its adapter draws them now (header views included). */
    protected static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(String.join(" | ", texts(adapter.getView(i, null, list))));
        }
        return out;
    }

    /** Item i of a list: the view on screen, or the one its adapter draws when it is scrolled off. */
    protected static View row(AdapterView<?> list, int i) {
        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(i, null, list);
    }

    /** The texts of the dialog fragment with this tag (in the activity or any of its fragments). */
    protected static List<String> dialog(FragmentActivity activity, String tag) {
        return texts(dialogFragment(activity, tag).getDialog().getWindow().getDecorView());
    }

    /** Taps the visible button of the dialog fragment with this tag that shows exactly this text. */
    protected static void tapInDialog(FragmentActivity activity, String tag, String text) {
        View root = dialogFragment(activity, tag).getDialog().getWindow().getDecorView();
        ArrayList<View> hits = new ArrayList<>();
        root.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : hits) {
            if (v.isShown() && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(root));
    }

    protected static DialogFragment dialogFragment(FragmentActivity activity, String tag) {
        idle();
        DialogFragment found = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (found == null && f.isAdded()) {
                found = (DialogFragment) f.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        if (found == null || found.getDialog() == null) {
            throw new AssertionError("no dialog " + tag);
        }
        return found;
    }

    protected static boolean hasDialog(FragmentActivity activity, String tag) {
        idle();
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
    }

    // ----- the stand-in -----

    /** Product code -> quantity of the user's list at the stand-in (empty when the list is not there). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> listAtServer(String email, String name) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> list = (Map<String, Object>) backend.Main.lists(email).get(name);
        for (Object e : list == null ? List.of() : (List<Object>) list.get("entries")) {
            Map<String, Object> entry = (Map<String, Object>) e;
            out.put((String) ((Map<String, Object>) entry.get("product")).get("code"), entry.get("desired"));
        }
        return out;
    }

    /** Product code -> quantity of the user's cart at the stand-in. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> cartAtServer(String email) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> cart = backend.Main.cart(email);
        for (Object e : cart == null ? List.of() : (List<Object>) cart.get("entries")) {
            Map<String, Object> entry = (Map<String, Object>) e;
            out.put((String) ((Map<String, Object>) entry.get("product")).get("code"), entry.get("quantity"));
        }
        return out;
    }

    /** The status code of the user's order at the stand-in. */
    @SuppressWarnings("unchecked")
    static String statusAtServer(String email, String number) {
        for (Map<String, Object> o : backend.Main.orders(email)) {
            if (number.equals(o.get("code"))) {
                return (String) ((Map<String, Object>) o.get("status")).get("code");
            }
        }
        return null;
    }

    /**
     * Places an order at the stand-in from another device: pick-up at S001, 10:00 on the day so
     * many days ahead, paid at collection. Returns its number.
     */
    static String placeOrder(String email, int daysAhead, String... codeAndQuantity) throws Exception {
        String slot = "S001_" + LocalDate.now(ZoneId.of("Europe/Brussels")).plusDays(daysAhead).format(DateTimeFormatter.BASIC_ISO_DATE) + "_1000";
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < codeAndQuantity.length; i += 2) {
            entries.append(i == 0 ? "" : ",").append("{\"productCode\":\"").append(codeAndQuantity[i])
                    .append("\",\"quantity\":").append(codeAndQuantity[i + 1]).append('}');
        }
        String session = session(email);
        call("POST", "/rest/v1/cart/collection/S001/" + slot + "/now", session, "{\"entries\":[" + entries + "]}");
        String order = call("POST", "/rest/v1/cart/place", session, "{\"paymentDetails\":{\"delhaizePaymentType\":\"PAYMENT_ON_COLLECT\"}}");
        return field(order, "code");
    }

    /** Sends a request to the stand-in as the user on another device; returns the answer's body. */
    static String asUser(String email, String method, String path, String body) throws Exception {
        return call(method, path, session(email), body);
    }

    private static String session(String email) throws Exception {
        HttpURLConnection c = open("POST", "/rest/v1/auth/login", null, "application/x-www-form-urlencoded",
                "username=" + email + "&password=Secret123");
        return field(read(c, "login"), "sessionKey");
    }

    private static String call(String method, String path, String session, String body) throws Exception {
        return read(open(method, path, session, "application/json", body), method + " " + path);
    }

    private static HttpURLConnection open(String method, String path, String session, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:" + backend.Main.httpsPort() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", type);
        if (session != null) {
            c.setRequestProperty("delhaize_mobile_auth", session);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static String read(HttpURLConnection c, String what) throws Exception {
        if (c.getResponseCode() != 200) {
            throw new AssertionError(what + ": " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find()) {
            throw new AssertionError("no " + name + " in " + json);
        }
        return m.group(1);
    }
}
