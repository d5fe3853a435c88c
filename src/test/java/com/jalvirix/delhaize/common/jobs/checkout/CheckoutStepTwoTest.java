/*
 * Exercises checkout step two against backend.Main: paying with the saved card, paying with a new
 * card through the 3-D Secure dialog, and the cases that must leave no order. Each test reaches
 * step two through CheckoutTestBase and acts on the payment form. It then checks the backend's
 * orders, cards and cart alongside the app's own models. appOrders reads the app's orders table on
 * a separate thread and blocks until that read returns.
 */
package com.jalvirix.delhaize.common.jobs.checkout;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.network.api.model.user.Order;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Step two pays by saved or new card (with 3-D Secure), accepts the terms and places the order. */
public class CheckoutStepTwoTest extends CheckoutTestBase {

    @Test
    public void savedCardPlacesTheOrderOnTheStandInAndInTheAppsOrders() {
        CheckoutActivity checkout = reachStepTwo("P1001", 2, "P2001", 3);
        // the stand-in's checkout total: apples 2 x 2.49 + milk 3 x 0.99 + pick-up fee 2.95
        assertEquals("€10.90", ((TextView) checkout.findViewById(R.id.payment_page_total_price)).getText().toString());
        // The saved card's list must show a number containing 1111; only its security code is
        // typed below, so the order relies on that saved card.
        assertTrue(texts(checkout.findViewById(R.id.card_list_payment_layout)).toString(),
                texts(checkout.findViewById(R.id.card_list_payment_layout)).toString().contains("1111"));
        ((EditText) checkout.findViewById(R.id.security_code)).setText("737");
        acceptTermsAndPlace(checkout);

        // The order reaches backend.Main asynchronously, hence the wait before reading it, and it
        // must be the only order there.
        waitUntil("the order on the stand-in", () -> backend.Main.orders(UID).size() == 1);
        Map<String, Object> order = backend.Main.orders(UID).get(0);
        String code = (String) order.get("code");
        assertEquals(List.of("ONLINE_PAYMENT"), order.get("paymentTypes"));
        // Both basket lines move into the order, and the backend cart is left with no entries.
        assertEquals(2, ((List<?>) order.get("entries")).size());
        assertEquals(0, ((List<?>) backend.Main.cart(UID).get("entries")).size());
        waitUntil("step three", () -> checkout.findViewById(R.id.view_order) != null);
        assertTrue(texts(checkout.findViewById(R.id.checkout_fragment_container)).contains(code));
        // placing the order syncs the app's orders (the drawer's list)
        waitUntil("the order among the app's orders", () -> appOrders().contains(code));
        // CartModel's client cart is emptied as well, not just the backend's.
        assertEquals(0, model(CartModel.class).getClientCart().getEntries().length);
    }

    @Test
    public void newCardPassesThreeDSecureAndIsRemembered() throws Exception {
        CheckoutActivity checkout = reachStepTwo("P1001", 2);
        enterNewCard(checkout, "4212345678901237");
        ((CheckBox) checkout.findViewById(R.id.save_card_checkbox)).setChecked(true);
        acceptTermsAndPlace(checkout);

        // Placing with a new card opens the 3-D Secure dialog. No order exists on the backend
        // until passThreeDSecure completes the issuer round trip.
        passThreeDSecure(threeDSecureDialog(checkout));
        waitUntil("the order on the stand-in", () -> backend.Main.orders(UID).size() == 1);
        assertEquals(List.of("ONLINE_PAYMENT"), backend.Main.orders(UID).get(0).get("paymentTypes"));
        // Because save_card_checkbox was ticked, the backend stores the card, and the last card
        // stored carries the typed number's last four digits, 1237.
        List<Map<String, Object>> cards = backend.Main.cards(UID);
        assertEquals("1237", cards.get(cards.size() - 1).get("number"));
        waitUntil("step three", () -> checkout.findViewById(R.id.view_order) != null);
    }

    @Test
    public void stepTwoSendsNothingWithoutTermsCvcOrACurrentApp() {
        CheckoutActivity checkout = reachStepTwo("P1001", 2);
        // Without the terms box ticked, the click shows the terms dialog and sends nothing; idle
        // lets the dialog show before it is looked up.
        checkout.findViewById(R.id.checkout_action_button).performClick();
        idle();
        assertNotNull(dialog(checkout, "Please accept the terms and conditions."));

        // Terms are now ticked, but the saved card's security code is still empty, so an inline
        // error appears instead of an order.
        acceptTermsAndPlace(checkout);
        idle();
        assertEquals(List.of("Please enter the security code of your card."), texts(checkout.findViewById(R.id.security_code_error)));

        // the status check that precedes every order asks for a newer app
        backend.Main.setStatus(Map.of("minVersionCode", Integer.MAX_VALUE, "updateMessage", "Please update the app."));
        ((EditText) checkout.findViewById(R.id.security_code)).setText("737");
        // A minVersionCode of Integer.MAX_VALUE is above any app version code, so the status check
        // fails with the given message and no order reaches the backend.
        checkout.findViewById(R.id.checkout_action_button).performClick();
        waitForDialog(checkout, "Please update the app.");
        assertTrue(backend.Main.orders(UID).isEmpty());
    }

    @Test
    public void refusedCardCancelledThreeDSecureAndLostStockLeaveNoOrder() {
        CheckoutActivity checkout = reachStepTwo("P1001", 2);
        // The test expects the backend to refuse this card number, which shows the issuer's
        // refusal message and creates no order.
        enterNewCard(checkout, "4000000000000002");
        acceptTermsAndPlace(checkout);
        waitForDialog(checkout, "The payment was refused by the card issuer");

        ((EditText) checkout.findViewById(R.id.card_number)).setText("4212345678901237");
        // A second number typed into the same form places again, and cancelling its 3-D Secure
        // dialog must stop the order with the cancellation message.
        checkout.findViewById(R.id.checkout_action_button).performClick();
        threeDSecureDialog(checkout).getDialog().cancel();
        waitForDialog(checkout, "3-D Secure authentication was cancelled.");

        // sold elsewhere meanwhile: the stand-in refuses the order without a payment reason
        backend.Main.setStock("P1001", 1);
        // Clicking add_new_card_button again and typing the security code leaves stock as the only
        // obstacle. The basket holds 2 of P1001 while stock is now 1.
        checkout.findViewById(R.id.add_new_card_button).performClick();
        ((EditText) checkout.findViewById(R.id.security_code)).setText("737");
        checkout.findViewById(R.id.checkout_action_button).performClick();
        // This refusal carries no payment reason, so the app shows its generic place-order string
        // from resources rather than an issuer message.
        String error = checkout.getString(R.string.mobile___placeorder___error);
        waitForDialog(checkout, error);
        assertTrue(backend.Main.orders(UID).isEmpty());
        forgetStarts(checkout);
        // Confirming the error finishes checkout and starts HomeActivity; the forgetStarts just
        // before makes that the next recorded start.
        dialog(checkout, error).getDialog().findViewById(R.id.dialog_button_positive).performClick();
        assertTrue(checkout.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
    }

    /** The order numbers in the app's orders table, read off the main thread as the app must. */
    private static List<String> appOrders() {
        // getAllOrdersFromDatabase runs on a fresh thread because the app must read it off the
        // main thread. read.get blocks until the list is built. Any failure, including one thrown
        // inside the task, becomes an AssertionError.
        FutureTask<List<String>> read = new FutureTask<>(() -> {
            List<String> out = new ArrayList<>();
            for (Order o : model(OrderModel.class).getAllOrdersFromDatabase()) {
                out.add(o.getOrderNumber());
            }
            return out;
        });
        new Thread(read).start();
        try {
            return read.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
