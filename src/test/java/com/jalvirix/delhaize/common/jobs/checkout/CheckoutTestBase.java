package com.jalvirix.delhaize.common.jobs.checkout;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BasketActivity;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.otto.GetDeliverySlotsCompleteEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.store.DayTimeSlot;
import com.jalvirix.delhaize.common.network.api.model.store.Slot;
import com.jalvirix.delhaize.common.network.api.model.store.Slots;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.BookSlotCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetSlotsCompleteEvent;
import com.jalvirix.delhaize.common.testing.AppTest;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eu.branebex.labs.android.d3s.D3SDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the checkout jobs: the app started from its launcher, the test user logged in on
 * the login screen, and a basket with products and a booked slot made through the app's own
 * catalog, store and cart models, as the product, basket and slot screens make it.
 */
public abstract class CheckoutTestBase extends AppTest {

    static final String UID = "anna@example.com";

    /** What the app's models post on the bus while the basket is being filled. */
    public static final class Answers {
        final Map<String, ProductDetails> products = new HashMap<>();
        Slots slots;
        BookSlotCompleteEvent booked;

        @Subscribe
        public void product(GetProductDetailsCompleteEvent e) {
            if (e.getProductDetails() != null) {
                products.put(e.getProductDetails().getCode(), e.getProductDetails());
            }
        }

        @Subscribe
        public void storeSlots(GetSlotsCompleteEvent e) {
            slots = e.getSlots();
        }

        @Subscribe
        public void deliverySlots(GetDeliverySlotsCompleteEvent e) {
            slots = e.getDeliverySlots();
        }

        @Subscribe
        public void booked(BookSlotCompleteEvent e) {
            booked = e;
        }
    }

    protected HomeActivity startApp() {
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil("the splash to hand over", splash::isFinishing);
        HomeActivity home = follow(splash, HomeActivity.class);
        leave(splash);
        return home;
    }

    protected static <T> T model(Class<T> type) {
        return BaseDelhaizeApplication.getInstance().getModel(type);
    }

    /** Logs the test user in on the login screen. */
    protected void logIn() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_email_edit_txt)).setText(UID);
        ((EditText) login.findViewById(R.id.user_login_password_edit_txt)).setText("Secret123");
        login.findViewById(R.id.user_login_btn).performClick();
        waitUntil("the login", () -> model(UserModel.class).isLoggedIn()
                && model(UserModel.class).getRetrievedUser() != null && backend.Main.cart(UID) != null);
        leave(login);
    }

    /** Puts the given products (code, quantity, ...) in the basket, as their price buttons do. */
    protected void fillBasket(Object... codesAndQuantities) {
        Answers answers = new Answers();
        BusProvider.getInstance().register(answers);
        try {
            for (int i = 0; i < codesAndQuantities.length; i += 2) {
                String code = (String) codesAndQuantities[i];
                model(CatalogModel.class).getProductDetails(code);
                waitUntil("product " + code, () -> answers.products.containsKey(code));
                model(CartModel.class).updateClientCartQuantities(answers.products.get(code), (Integer) codesAndQuantities[i + 1]);
            }
        } finally {
            BusProvider.getInstance().unregister(answers);
        }
    }

    /** Books the first free pick-up slot of S001, or the first delivery slot to Anna's address A1001. */
    protected void bookSlot(boolean delivery) {
        Answers answers = new Answers();
        BusProvider.getInstance().register(answers);
        try {
            if (delivery) {
                model(AddressBookModel.class).performDeliverySlotsRetrieving("1000");
            } else {
                model(StoreModel.class).getStoreSlots("S001");
            }
            waitUntil("the slots", () -> answers.slots != null);
            String slotCode = null;
            for (Slot day : answers.slots.getSlots()) {
                for (DayTimeSlot time : day.getDayTimeSlots()) {
                    if (slotCode == null && day.isAvailable() && time.getAvailable() > 0) {
                        slotCode = time.getSlotCode();
                    }
                }
            }
            if (delivery) {
                model(CartModel.class).bookAddressSlot("1000", slotCode, "A1001");
            } else {
                model(CartModel.class).bookStoreSlot("S001", slotCode, "Brussels Centre");
            }
            waitUntil("the slot booking", () -> answers.booked != null
                    && model(CartModel.class).getClientCart().getGrocerySlot() != null);
        } finally {
            BusProvider.getInstance().unregister(answers);
        }
    }

    /** Home, log in, a basket with a pick-up slot, then the basket screen's checkout button: step one. */
    protected CheckoutActivity reachCheckout(Object... codesAndQuantities) {
        HomeActivity home = startApp();
        logIn();
        fillBasket(codesAndQuantities);
        bookSlot(false);
        return openCheckout(home);
    }

    /** The checkout button at home, then on the basket screen. */
    protected CheckoutActivity openCheckout(HomeActivity home) {
        home.findViewById(R.id.basket_bottom_slide_menu_checkout_btn).performClick();
        BasketActivity basket = follow(home, BasketActivity.class);
        leave(home);
        basket.findViewById(R.id.basket_order_checkout).performClick();
        CheckoutActivity checkout = follow(basket, CheckoutActivity.class);
        leave(basket);
        return checkout;
    }

    /** Drops Robolectric's record of the activities started so far (one record for all activities). */
    protected static void forgetStarts(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivityForResult() != null || shadow.getNextStartedActivity() != null) {
            // drained
        }
    }

    /**
     * Step one's Continue asks for the confirmation rules over Retrofit, which refuses the blank API-key
     * header; so the order tests begin behind it, at the confirmation screen's OK (the result for request
     * 159), which calls onLegalAgeConfirmed as a rules answer needing nothing does.
     */
    protected static void rulesConfirmed(CheckoutActivity checkout) {
        shadowOf(checkout).callOnActivityResult(StoreNavUtils.REQUEST_CODE_AGE_CONFIRMATION, Activity.RESULT_OK, null);
    }

    protected static void waitForStepTwo(CheckoutActivity checkout) {
        waitUntil("step two", () -> checkout.findViewById(R.id.payment_page_total_price) != null);
    }

    protected CheckoutActivity reachStepTwo(Object... codesAndQuantities) {
        CheckoutActivity checkout = reachCheckout(codesAndQuantities);
        rulesConfirmed(checkout);
        waitForStepTwo(checkout);
        return checkout;
    }

    /** Types a new card on step two (switching from the saved card) with a valid expiry and CVC. */
    protected static void enterNewCard(CheckoutActivity checkout, String number) {
        checkout.findViewById(R.id.add_new_card_button).performClick();
        ((EditText) checkout.findViewById(R.id.card_number)).setText(number);
        ((EditText) checkout.findViewById(R.id.name_on_card)).setText("Anna Peeters");
        ((Spinner) checkout.findViewById(R.id.spinner_year)).setSelection(3);
        idle();
        ((Spinner) checkout.findViewById(R.id.spinner_month)).setSelection(5);
        ((EditText) checkout.findViewById(R.id.security_code)).setText("737");
        idle();
    }

    protected static void acceptTermsAndPlace(CheckoutActivity checkout) {
        ((CheckBox) checkout.findViewById(R.id.step_1_terms_check_box)).setChecked(true);
        checkout.findViewById(R.id.checkout_action_button).performClick();
    }

    /** The dialog an activity shows with the given text, or null. */
    protected static DialogFragment dialog(FragmentActivity activity, String text) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()
                    && texts(((DialogFragment) f).getDialog().getWindow().getDecorView()).contains(text)) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    protected static void waitForDialog(FragmentActivity activity, String text) {
        waitUntil("the dialog: " + text, () -> dialog(activity, text) != null);
    }

    /**
     * Plays the browser of the 3-D Secure dialog: its page posts MD, PaReq and TermUrl to the
     * issuer (the stand-in's page), whose form goes on to TermUrl, the dialog's postback address,
     * which the dialog's WebViewClient catches.
     */
    protected static void passThreeDSecure(D3SDialog dialog) throws Exception {
        WebView web = dialog.getDialog().findViewById(R.id.authenticator);
        Map<String, String> posted = form(shadowOf(web).getLastLoadDataWithBaseURL().data);
        Map<String, String> answer = form(post(posted.get("action"), posted));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answer.get("action")
                + "?MD=" + URLEncoder.encode(answer.get("MD"), "UTF-8") + "&PaRes=" + URLEncoder.encode(answer.get("PaRes"), "UTF-8"));
    }

    protected static D3SDialog threeDSecureDialog(CheckoutActivity checkout) {
        waitUntil("the 3-D Secure dialog", () -> checkout.getSupportFragmentManager().findFragmentByTag("D3SDialog") != null);
        idle();
        return (D3SDialog) checkout.getSupportFragmentManager().findFragmentByTag("D3SDialog");
    }

    /** The action and the named values of the first form of a page. */
    private static Map<String, String> form(String html) {
        Map<String, String> out = new HashMap<>();
        Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
        if (action.find()) {
            out.put("action", Html.fromHtml(action.group(1)).toString());
        }
        Matcher input = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        while (input.find()) {
            out.put(input.group(1), Html.fromHtml(input.group(2)).toString());
        }
        return out;
    }

    private static String post(String url, Map<String, String> fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String name : new String[] {"MD", "PaReq", "TermUrl"}) {
            body.append(body.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(fields.get(name), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }
}
