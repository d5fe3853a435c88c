/*
 * Shows the order confirmation screen after checkout. The host activity must implement
 * ICheckoutConfirmation, which receives taps on the view-order, return-home and amend-order
 * buttons. The order reaches the fragment through setCart, before or after its views exist, and
 * loadData fills the views only once both the cart and the inflated views are present. loadData
 * picks a collection or delivery layout from the module flags and the cart's dispatch type. The
 * newsletter button sends a user-details update that subscribes the user to every newsletter; the
 * Otto completion event then opens communication preferences and finishes the host activity.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.CommunicationPrefsActivity;
import com.jalvirix.delhaize.common.fragments.dialogs.SocialMediaDialogFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.utils.AddressUtils;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.PaymentCardUtils;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

/**
 * Checkout step 3 fragment (confirmation)
 */
public class CheckoutStepThreeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast and stored in onAttach; the button lambdas read it when a button is
     * tapped.
     */
    private ICheckoutConfirmation checkoutConfirmationCallback;

    /**
     * Order shown on this screen. It stays null until setCart is called, and while it is null
     * loadData leaves every view untouched.
     */
    private OrderDetail cart;
    private TextView orderNumberLabel;
    private Button viewOrder;
    private Button amendYourOrder;
    private Button returnToHome;
    private TextView paymentType;
    private TextView totalPriceSaving;
    private TextView serviceTypeLabel;
    private ImageView orderNumberIcon;
    private ImageView serviceTypeIcon;

    private TextView dateTitle;
    private TextView dateLabel;
    private TextView timeTitle;
    private TextView timeLabel;
    private ImageView addressIcon;
    private TextView addressTitle;
    private TextView addressNameLabel;
    private TextView addressLine1;
    private TextView addressLine2;
    private TextView addressLine3;

    private TextView liftLabel;
    private PercentRelativeLayout vatLayout;
    private TextView vatLabel;
    private TextView floorLabel;
    private PercentRelativeLayout additionalDeliveryInfoLayout;
    private TextView driverInstructionLabel;
    private TextView driverInstructionTitle;

    private TextView plusPoints;
    private TextView totalPrice;
    private SocialMediaDialogFragment socialMediaDialog;
    private LinearLayout newsletterSection;

    public static CheckoutStepThreeFragment getInstance() {
        CheckoutStepThreeFragment frag = new CheckoutStepThreeFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the cart, when the activity is recreated; onCreateView then
        // inflates new views and loadData refills them from the retained cart.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so the click lambdas never call into a host that lacks the
        // callback methods.
        if (!(activity instanceof ICheckoutConfirmation))
            throw new IllegalStateException(Activity.class.getSimpleName() + " must implement " + ICheckoutConfirmation.class.getSimpleName());

        checkoutConfirmationCallback = (ICheckoutConfirmation) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_step_3, container, false);
        // Must run before the listener lines below, because viewOrder, returnToHome and
        // amendYourOrder stay null until initView looks them up.
        initView(view);

        Button newsLetterSignupButton = (Button) view.findViewById(R.id.checkout_step_3_signup_btn);
        newsLetterSignupButton.setOnClickListener(this);

        viewOrder.setOnClickListener(v -> checkoutConfirmationCallback.viewOrder());

        returnToHome.setOnClickListener(v -> checkoutConfirmationCallback.returnHome());

        amendYourOrder.setOnClickListener(v -> checkoutConfirmationCallback.amendOrder());

        setHasOptionsMenu(true);

        BaseDelhaizeApplication application = (BaseDelhaizeApplication) getActivity().getApplication();
        application.getFontManager().setFont(view);

        // Hides the whole points block; setPaymentAndTotal checks the same flag before it writes
        // the points text.
        if (!DelhaizeModule.hasMyPlusPoints(getActivity())) {
            view.findViewById(R.id.plus_points_layout).setVisibility(View.GONE);
        }

        // Fills the views now if setCart ran before the view existed; otherwise setCart calls
        // loadData itself later.
        loadData();

        return view;
    }


    /**
     * With no cart it does nothing, and with no grocery slot it sets only the order number,
     * payment and totals. When both services are enabled, the dispatch type decides:
     * CLICK_AND_COLLECT gives the collection layout, HOME_DELIVERY with an address gives the
     * delivery layout, and any other value leaves the layout defaults. With delivery only, the
     * address is used whatever the dispatch type is.
     */
    private void loadData() {
        if (cart != null) {

            orderNumberLabel.setText(cart.getCode());

            setPaymentAndTotal();


            GrocerySlot grocerySlot = cart.getGrocerySlot();

            if (grocerySlot != null) {

                if (DelhaizeModule.hasHomeDelivery(getActivity()) && DelhaizeModule.hasPickUpStore(getActivity())) {
                    if ("CLICK_AND_COLLECT".equals(cart.getDispatchType())) {
                        setCollectionOrder(grocerySlot);
                    } else if ("HOME_DELIVERY".equals(cart.getDispatchType()) && cart.getDeliveryAddress() != null) {
                        setDeliveryOrder(cart.getDeliveryAddress());
                    }
                } else if (DelhaizeModule.hasHomeDelivery(getActivity())) {
                    if (cart.getDeliveryAddress() != null) {
                        setDeliveryOrder(cart.getDeliveryAddress());
                    }
                } else if (DelhaizeModule.hasPickUpStore(getActivity())) {
                    setCollectionOrder(grocerySlot);
                }

                setSlotDate(grocerySlot);
                setSlotTime(grocerySlot);

                // Amending is no longer possible once the slot freeze time has passed
                boolean isSlotExpired = System.currentTimeMillis() > DateUtils.toDateMillis(getContext(), grocerySlot.getFreezeTime());
                amendYourOrder.setVisibility(isSlotExpired ? View.GONE : View.VISIBLE);
            }

        }

    }

    /**
     * Needs a cart whose total price and total discounts are non-null, since both are
     * dereferenced. Points are shown with a plus prefix, so 25 points becomes "+25".
     */
    private void setPaymentAndTotal() {
        paymentType.setText(PaymentCardUtils.getPaymentTypeLabel(getContext(), cart.getPaymentType()));

        totalPrice.setText(cart.getTotalPrice().getFormattedValue());
        if (DelhaizeModule.hasMyPlusPoints(getActivity())) {
            plusPoints.setText("+" + cart.getTotalPoints());
        }

        totalPriceSaving.setText(getString(R.string.mobile___checkout___order_total_savings, cart.getTotalDiscounts().getFormattedValue()));
    }

    private void setSlotDate(GrocerySlot grocerySlot) {
        // The slot date string becomes millis, and is then formatted with its day name in the
        // server time zone given by a string resource.
        Long milliseconds = DateUtils.toDateMillis(getActivity(), grocerySlot.getDate());

        Calendar slotDate = Calendar.getInstance();
        slotDate.setTimeInMillis(milliseconds);
        String date = DateUtils.toFormattedStringWithDay(getActivity(), slotDate.getTimeInMillis(), getString(R.string.client_display_server_time_zone));
        dateLabel.setText(date);
    }

    /**
     * When the slot has no time range, the label keeps its previous text. A range of "10:00 -
     * 12:00" is shown as the localised "between" word followed by a space and that range.
     */
    private void setSlotTime(GrocerySlot grocerySlot) {
        String timeSlot = grocerySlot.getSlotTimeRangeFmt();
        if (timeSlot != null) {
            String formattedTime = String.format("%s %s", getString(R.string.mobile___timeslot___book___confirmation___between), timeSlot);
            timeLabel.setText(formattedTime);
        }
    }

    private void setCollectionOrder(GrocerySlot grocerySlot) {
        String addressName = grocerySlot.getCollectionPointName();
        String street = grocerySlot.getCollectionPointStreet();
        String town = grocerySlot.getCollectionPointTown();

        serviceTypeLabel.setText(R.string.mobile___checkout___order_type_collection);
        orderNumberIcon.setImageResource(R.drawable.ic_order_pick_up);
        serviceTypeIcon.setImageResource(R.drawable.ic_cart_black);

        addressIcon.setImageResource(R.drawable.ic_store_black);
        dateTitle.setText(R.string.mobile___checkout___order_date_of_collection);
        timeTitle.setText(R.string.mobile___checkout___order_time_of_collection);
        addressTitle.setText(R.string.mobile___checkout___order_collection_point);

        // Made visible again because setDeliveryOrder hides this label when there is no nickname.
        addressNameLabel.setVisibility(View.VISIBLE);
        addressNameLabel.setText(addressName);
        addressLine1.setText(street);
        addressLine2.setText(town);
        addressLine3.setText("");


        additionalDeliveryInfoLayout.setVisibility(View.GONE);
        vatLayout.setVisibility(View.GONE);
        vatLabel.setText("");
    }

    /**
     * Shows the delivery wording. The nickname line appears only when the nickname is non-empty,
     * and the floor, lift and driver instructions go in the extra-info section.
     */
    private void setDeliveryOrder(DeliveryAddress deliveryAddress) {

        serviceTypeLabel.setText(R.string.mobile___checkout___order_type_delivery);
        orderNumberIcon.setImageResource(R.drawable.ic_order_pick_up);
        serviceTypeIcon.setImageResource(R.drawable.ic_order_home_delivery);

        addressIcon.setImageResource(R.drawable.ic_delivery_address_black);
        dateTitle.setText(R.string.mobile___checkout___order_date_of_delivery);
        timeTitle.setText(R.string.mobile___checkout___order_time_of_delivery);
        addressTitle.setText(R.string.mobile___checkout___order_delivery_address);

        if (!TextUtils.isEmpty(deliveryAddress.getAddressNickName())) {
            addressNameLabel.setVisibility(View.VISIBLE);
            String nickname = deliveryAddress.getAddressNickName();
            addressNameLabel.setText(nickname);
        } else {
            addressNameLabel.setVisibility(View.GONE);
        }

        addressLine1.setText(AddressUtils.getStreetAndNumber(deliveryAddress));

        // The region/city flag chooses the second address line: town and region, or town and
        // postcode.
        if (DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
            addressLine2.setText(AddressUtils.getTownAndRegion(deliveryAddress));
        } else {
            addressLine2.setText(AddressUtils.getTownAndPostCode(deliveryAddress));
        }

        addressLine3.setText(deliveryAddress.getCountryName());

        additionalDeliveryInfoLayout.setVisibility(View.VISIBLE);
        vatLayout.setVisibility(View.GONE);

        floorLabel.setText(deliveryAddress.getFloor());
        liftLabel.setText(deliveryAddress.isLift() ? R.string.mobile___text___order___cancelordertext___yes : R.string.mobile___text___order___cancelordertext___no);

        driverInstructionLabel.setText(deliveryAddress.getDeliveryInstructions());
    }

    @Override
    public void onClick(View view) {
        // Only the signup button uses this fragment as its listener; the other buttons have their
        // own lambdas.
        if (view.getId() == R.id.checkout_step_3_signup_btn) {
            subscriptionsSignUp();
        }
    }

    /**
     * Reads the user cached in UserModel. With no user it returns without showing a dialog or
     * sending anything. Otherwise it shows a loading dialog and sends a request built from that
     * user. The result arrives as UpdateUserDetailsCompleteEvent, which userDetailsUpdated
     * handles.
     */
    private void subscriptionsSignUp() {
        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(UserModel.class);
        User user = userModel.getRetrievedUser();

        if (user != null) {
            displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));

            UpdateUserDetailsRequest updateDetails = new UpdateUserDetailsRequest(user, null);

            // Sign up to all Email and SMS preferences
            ShortSubscription[] subscriptions = new ShortSubscription[BaseCommunicationPrefsFragment.ALL_NEWSLETTERS.length];
            // The array is as long as ALL_NEWSLETTERS, so index i pairs an enabled flag with the
            // newsletter at the same index.
            for (int i = 0; i < subscriptions.length; i++) {
                subscriptions[i] = new ShortSubscription(true, BaseCommunicationPrefsFragment.ALL_NEWSLETTERS[i]);
            }
            updateDetails.setSubscriptions(subscriptions);

            userModel.updateUserDetails(updateDetails);
        }
    }

    /**
     * Can be called before onCreateView. In that case the cart is only stored, and onCreateView
     * applies it.
     */
    public void setCart(OrderDetail cart) {
        this.cart = cart;
        if (getView() != null) {
            loadData();
        }
    }

    /* OTTOS */

    @Subscribe
    public void userDetailsUpdated(UpdateUserDetailsCompleteEvent event) {
        // Runs the work on the UI thread, so the dialog and activity changes happen there
        // whichever thread delivers the event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog opened by subscriptionsSignUp is closed before leaving.
                // Finishing the host afterwards means back from the preferences screen does not
                // come back to this confirmation.
                dismissLoadingDialogFragment();

                // start new activity with fragment
                Intent intent = CommunicationPrefsActivity.getIntent(getActivity());
                startActivity(intent);

                getActivity().finish();
            }
        });
    }


	/* NETWORK OTTO ERROR HANDLING */

    @Subscribe
    @Override
    public void handleNoInternetError(NoInternetErrorEvent event) {
        // Overridden only to carry @Subscribe on this class; the handling is the base class's.
        super.handleNoInternetError(event);
    }

    @Subscribe
    @Override
    public void handleUnknownError(UnknownErrorEvent event) {
        super.handleUnknownError(event);
    }


    /**
     * Implemented by the host activity; each method matches one of the three confirmation buttons.
     */
    public interface ICheckoutConfirmation {
        void viewOrder();

        void returnHome();

        void amendOrder();
    }

    /**
     * Looks up every view that loadData and its helpers write to, so it must run before them. It
     * also hides the lift, driver-instruction and newsletter views according to module flags.
     */
    private void initView(View view) {
        viewOrder = (Button) view.findViewById(R.id.view_order);
        amendYourOrder = (Button) view.findViewById(R.id.amend_your_order);
        returnToHome = (Button) view.findViewById(R.id.return_to_home);

        orderNumberIcon = (ImageView) view.findViewById(R.id.order_number_icon);
        orderNumberLabel = (TextView) view.findViewById(R.id.order_number_label);
        totalPrice = (TextView) view.findViewById(R.id.total_price);
        plusPoints = (TextView) view.findViewById(R.id.plus_points);
        paymentType = (TextView) view.findViewById(R.id.payment_type);
        serviceTypeIcon = (ImageView) view.findViewById(R.id.service_type_icon);
        serviceTypeLabel = (TextView) view.findViewById(R.id.service_type_label);

        dateTitle = (TextView) view.findViewById(R.id.date_title);
        dateLabel = (TextView) view.findViewById(R.id.date_label);
        timeTitle = (TextView) view.findViewById(R.id.time_title);
        timeLabel = (TextView) view.findViewById(R.id.time_label);
        addressIcon = (ImageView) view.findViewById(R.id.address_icon);
        addressTitle = (TextView) view.findViewById(R.id.address_title);
        addressNameLabel = (TextView) view.findViewById(R.id.address_name_label);
        addressLine1 = (TextView) view.findViewById(R.id.address_name_line1);
        addressLine2 = (TextView) view.findViewById(R.id.address_name_line2);
        addressLine3 = (TextView) view.findViewById(R.id.address_name_line3);
        vatLayout = (PercentRelativeLayout) view.findViewById(R.id.vat_layout);
        vatLabel = (TextView) view.findViewById(R.id.vat_label);

        additionalDeliveryInfoLayout = (PercentRelativeLayout) view.findViewById(R.id.additional_delivery_info_layout);
        floorLabel = (TextView) view.findViewById(R.id.floor_label);

        liftLabel = (TextView) view.findViewById(R.id.lift_label);

        // Hides the title together with the value, so no title is left without a field.
        if (!DelhaizeModule.hasLiftFieldInCheckout(getContext())) {
            view.findViewById(R.id.lift_title).setVisibility(View.GONE);
            liftLabel.setVisibility(View.GONE);
        }

        totalPriceSaving = (TextView) view.findViewById(R.id.total_price_savings);

        driverInstructionLabel = (TextView) view.findViewById(R.id.driver_instruction_label);
        driverInstructionTitle = (TextView) view.findViewById(R.id.driver_instruction_title);

        if (!DelhaizeModule.showDriverInstructions(BaseDelhaizeApplication.getInstance())) {
            driverInstructionLabel.setVisibility(View.GONE);
            driverInstructionTitle.setVisibility(View.GONE);
        }

        newsletterSection = (LinearLayout) view.findViewById(R.id.checkout_step_3_newsletter_section);

        if (!DelhaizeModule.showNewsletterSectionInCheckoutStepThree(getContext())) {
            newsletterSection.setVisibility(View.GONE);
        }
    }

    /**
     * Works only after onCreateView has set amendYourOrder. A later loadData with a slot can make
     * the button visible again.
     */
    public void hideAmendButton() {
        amendYourOrder.setVisibility(View.GONE);
    }
}
