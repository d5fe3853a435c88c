/*
 * Renders a cart's price breakdown as rows: fees, discounts, subtotal, points, delivery and total.
 * Each row is a container that is shown or hidden, plus a TextView for its value. The layout is
 * inflated once by initialiseView, and loadCart then decides for one Cart which rows appear and
 * what they read. Most rows depend on DelhaizeModule or DelhaizePreferences flags and on the
 * matching price being non-null and above zero. toggleExpansion collapses the optional rows and,
 * on expanding, re-checks the same conditions against the cart held by CartModel, so the two
 * visibility rules must be kept in step.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.cart.MobileFee;

public class CollectionDetailsView extends FrameLayout {

    /**
     * Starts expanded, and only toggleExpansion flips it. loadCart neither reads nor resets it.
     */
    private boolean mExpanded = true;

    /**
     * Row containers and their value TextViews, all looked up once in initialiseView. Methods set
     * a container's visibility and its text together.
     */
    private ViewGroup prepFeeContainer;
    private ViewGroup emptiesContainer;
    private ViewGroup subTotalContainer;
    private ViewGroup plusPointContainer;
    private ViewGroup personalizedDiscountContainer;
    private ViewGroup promoCodeDiscountContainer;
    private ViewGroup membersDiscountContainer;
    private TextView emptiesText;
    private TextView prepFeeText;
    private TextView subTotalText;
    private TextView promotionsText;
    private TextView promoCodeText;
    private TextView personalizedDiscountText;
    private TextView membersDiscountText;
    private TextView plusPointsText;
    private TextView mSpecialActionsText;
    private TextView totalTextValue;
    private TextView deliveryValue;
    private ViewGroup deliveryContainer;
    private ViewGroup liquidFeeContainer;
    private TextView liquidFeeText;
    private ViewGroup stairFeeContainer;
    private ViewGroup specialActionContainer;
    private TextView stairFeeText;
    private ViewGroup mWineDiscountContainer;
    private TextView mWineDiscountText;
    private TextView callcenterText;
    private ViewGroup callcenterContainer;

    /**
     * Every constructor calls initialiseView, so the view fields are populated whichever
     * constructor the framework uses.
     */
    public CollectionDetailsView(Context context) {
        super(context);

        initialiseView(context);
    }

    public CollectionDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialiseView(context);
    }

    public CollectionDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialiseView(context);
    }


    private void initialiseView(Context context) {
        // Inflates the layout into this view, then caches each row and value view by id. Later
        // methods dereference these fields without null checks.
        View view = View.inflate(context, R.layout.view_collection_details, this);
        this.emptiesText = (TextView) view.findViewById(R.id.collection_details_empties_value);
        this.prepFeeText = (TextView) view.findViewById(R.id.collection_details_prep_fee_value);
        this.subTotalText = (TextView) view.findViewById(R.id.collection_details_sub_total_value);
        this.promotionsText = (TextView) view.findViewById(R.id.collection_details_promotions_value);
        this.promoCodeText = (TextView) view.findViewById(R.id.collection_details_promotions_code_value);
        this.plusPointsText = (TextView) view.findViewById(R.id.collection_details_plus_points_value);
        this.mSpecialActionsText = (TextView) view.findViewById(R.id.collection_details_special_actions_value);
        this.totalTextValue = (TextView) view.findViewById(R.id.collection_details_total_value);
        this.liquidFeeText = (TextView) view.findViewById(R.id.collection_details_liquid_fee_value);
        this.stairFeeText = (TextView) view.findViewById(R.id.collection_details_stair_fee_value);
        this.mWineDiscountText = (TextView) view.findViewById(R.id.collection_details_wine_promotion_value);
        this.callcenterText = (TextView) view.findViewById(R.id.collection_call_center_fee_value);

        this.prepFeeContainer = (ViewGroup) view.findViewById(R.id.collection_details_prep_fee_container);
        this.emptiesContainer = (ViewGroup) view.findViewById(R.id.collection_details_empties_container);
        this.liquidFeeContainer = (ViewGroup) view.findViewById(R.id.collection_details_liquid_fee_container);
        this.stairFeeContainer = (ViewGroup) view.findViewById(R.id.collection_details_stair_fee_container);
        this.subTotalContainer = (ViewGroup) view.findViewById(R.id.collection_details_sub_total_container);
        this.deliveryContainer = (ViewGroup) view.findViewById(R.id.collection_details_delivery_fee_container);
        this.specialActionContainer = (ViewGroup) view.findViewById(R.id.collection_details_special_actions_container);
        this.mWineDiscountContainer = (ViewGroup) view.findViewById(R.id.collection_details_wine_promotion_container);
        this.callcenterContainer = (ViewGroup) view.findViewById(R.id.collection_call_center_fee_container);

        deliveryValue = (TextView) view.findViewById(R.id.collection_details_delivery_fee_value);
        this.plusPointContainer = (ViewGroup) view.findViewById(R.id.collection_details_plus_points_container);
        this.membersDiscountContainer = (ViewGroup) view.findViewById(R.id.collection_details_promotions_for_members_container);
        this.membersDiscountText = (TextView) view.findViewById(R.id.collection_details_promotions_for_members_value);
        this.personalizedDiscountContainer = (ViewGroup) view.findViewById(R.id.collection_details_personalized_offers_promotion_container);
        this.personalizedDiscountText = (TextView) view.findViewById(R.id.collection_details_personalized_offers_promotion_value);
        this.promoCodeDiscountContainer = (ViewGroup) view.findViewById(R.id.collection_details_promo_code_promotion_container);

        // Without a plus card the points row starts hidden. loadCart's points value is only set
        // when the card exists, and an expand only re-shows the row in that case.
        if (!DelhaizeModule.hasMyPlusCard(context)) {
            this.plusPointContainer.setVisibility(View.GONE);
        }

        // This shows the members row at start-up. loadCart then overrides it from the loyalty-card
        // flag on every call.
        if (DelhaizeModule.hasDetailedPromotionalSavings(getContext())) {
            membersDiscountContainer.setVisibility(VISIBLE);
        }

        // Applies the app font to the whole inflated tree, including the views created by the
        // inflate above.
        BaseDelhaizeApplication.getInstance().getFontManager().setFont(view);
    }

    /**
     * Applies one cart to the rows. The loyalty flag controls the members row and, together with
     * the detailed-savings setting, which discount rows are filled.
     */
    public void loadCart(Cart cart, boolean isLoyaltyCardLinked) {
        //noinspection ConstantConditions
        membersDiscountContainer.setVisibility(isLoyaltyCardLinked ? VISIBLE : GONE);

        if (cart == null) {
            return;
        }

        // Without a total price, the empties, wine, total and discount rows keep their previous
        // state. The rows below are still processed.
        CartPrice totalPrice = cart.getTotalPrice();
        if (totalPrice != null) {
            // The empties row appears only if the setting is on and the empties mobile fee exists
            // with a value above zero. Otherwise it is hidden.
            if (DelhaizeModule.showEmptiesFee(getContext()) && cart.getMobileFee(Cart.getProductFeeEmpty()) != null
                    && cart.getMobileFee(Cart.getProductFeeEmpty()).getPriceData().getValue() > 0) {
                setEmptiesFee(cart, totalPrice);
            } else {
                this.emptiesContainer.setVisibility(View.GONE);
            }
            setWineDiscount(cart);
            setTotalPrice(totalPrice);

            // With detailed savings and a linked card, promotions are split into personalized,
            // promo-code, general and member rows. Otherwise the single promotions text shows the
            // total discount. Both paths write promotionsText.
            if (DelhaizeModule.hasDetailedPromotionalSavings(getContext()) && isLoyaltyCardLinked) {
                setPersonalizedOffersDiscount(cart, isLoyaltyCardLinked);
                setPromoCodeText(cart);
                setDiscountWithoutSpecialPromotions(cart);
                setPromoForMembersDiscount(cart, isLoyaltyCardLinked);
            } else {
                setPromotionsDiscount(cart);
            }
        }

        // The subtotal is dereferenced without a null check, so the cart must always provide
        // getSubTotalInclFees.
        setSubtotal(cart);

        if (DelhaizeModule.hasMyPlusCard(getContext())) setPlusPoints(cart);

        if (DelhaizeModule.hasSpecialActions(getContext())) setSpecialActions(cart);


        // Like the other fee rows, this one is shown only when its flag is set and the amount is
        // non-null and greater than zero. For example, a preparation cost of 0 hides the row.
        if (DelhaizeModule.showPreparationFee(getContext(), cart) && cart.getPreparationCosts() != null &&
                cart.getPreparationCosts().getValue() > 0) {
            setPrepFee(cart);
        } else {
            this.prepFeeContainer.setVisibility(View.GONE);
        }

        // If both pickup and home delivery are supported, the delivery row depends on the cart's
        // dispatch type. With home delivery only it is always shown, with pickup only it is
        // hidden, and with neither it is left as it was.
        if (DelhaizePreferences.isServicePUPSupported(getContext()) && DelhaizePreferences.isServiceHDSupported(getContext())) {
            //home delivery
            if ("HOME_DELIVERY".equals(cart.getDispatchType())) {
                deliveryContainer.setVisibility(View.VISIBLE);
                setDeliveryFee(cart);
            } else {
                deliveryContainer.setVisibility(View.GONE);
            }
        } else if (DelhaizePreferences.isServiceHDSupported(getContext())) {
            //home delivery
            deliveryContainer.setVisibility(View.VISIBLE);
            setDeliveryFee(cart);
        } else if (DelhaizePreferences.isServicePUPSupported(getContext())) {
            //pickup points
            deliveryContainer.setVisibility(View.GONE);
        }

        if (DelhaizeModule.showLiquidFee(getContext(), cart) && cart.getLiquidFees() != null && cart.getLiquidFees().getValue() > 0) {
            setLiquidFee(cart);
        } else {
            this.liquidFeeContainer.setVisibility(View.GONE);
        }

        if (DelhaizeModule.showStairFee(getContext(), cart) && cart.getStairsFee() != null && cart.getStairsFee().getValue() > 0) {
            setStairFee(cart);
        } else {
            this.stairFeeContainer.setVisibility(View.GONE);
        }

        // The special-actions row follows the feature flag alone, unlike the fee rows, which also
        // require a positive amount.
        if (DelhaizeModule.hasSpecialActions(getContext())) {
            specialActionContainer.setVisibility(View.VISIBLE);
        } else {
            specialActionContainer.setVisibility(View.GONE);
        }

        if (DelhaizeModule.showCallCenterFee(getContext()) && cart.getAdministrationCost() != null && cart.getAdministrationCost().getValue() > 0) {
            setCallCenterFee(cart);
        } else {
            callcenterContainer.setVisibility(GONE);
        }
    }

    /**
     * Shows the liquid fee's formatted value. A null fee hides the row instead.
     */
    private void setLiquidFee(Cart cart) {
        CartPrice prePrepCost = cart.getLiquidFees();
        if (prePrepCost == null) {
            liquidFeeContainer.setVisibility(View.GONE);
        } else {
            liquidFeeContainer.setVisibility(View.VISIBLE);
            //noinspection ConstantConditions
            this.liquidFeeText.setText(prePrepCost.getFormattedValue());
        }
    }

    /**
     * Shows the administration cost in the call-centre row, or hides the row when there is no
     * cost.
     */
    private void setCallCenterFee(Cart cart) {
        CartPrice callCenterFee = cart.getAdministrationCost();
        if (callCenterFee == null) {
            callcenterContainer.setVisibility(View.GONE);
        } else {
            callcenterContainer.setVisibility(View.VISIBLE);
            //noinspection ConstantConditions
            this.callcenterText.setText(callCenterFee.getFormattedValue());
        }
    }

    /**
     * Shows the stair fee's formatted value, or hides the row when the fee is null.
     */
    private void setStairFee(Cart cart) {
        CartPrice stairFees = cart.getStairsFee();
        if (stairFees == null) {
            stairFeeContainer.setVisibility(View.GONE);
        } else {
            stairFeeContainer.setVisibility(View.VISIBLE);
            //noinspection ConstantConditions
            this.stairFeeText.setText(stairFees.getFormattedValue());
        }

    }

    /**
     * Shows the preparation cost's formatted value, or hides the row when it is null.
     */
    private void setPrepFee(Cart cart) {
        CartPrice prePrepCost = cart.getPreparationCosts();
        if (prePrepCost == null) {
            prepFeeContainer.setVisibility(View.GONE);
        } else {
            prepFeeContainer.setVisibility(View.VISIBLE);
            //noinspection ConstantConditions
            this.prepFeeText.setText(prePrepCost.getFormattedValue());
        }
    }

    private void setPlusPoints(Cart cart) {
        // Prefixes the cart's point total with "+ ", so 12 points read "+ 12". The text is updated
        // without changing the row's visibility.
        this.plusPointsText.setText("+ " + cart.getTotalPoints());
    }

    private void setSpecialActions(Cart cart) {
        // Builds the text from the plus_character string, a space and the special-actions
        // quantity.
        this.mSpecialActionsText.setText(getContext().getString(R.string.plus_character) + " " + cart.getSpecialActionsQuantity());
    }

    private void setTotalPrice(CartPrice totalPrice) {
        this.totalTextValue.setText(totalPrice.getFormattedValue());
    }

    private void setDeliveryFee(Cart cart) {
        CartPrice prePrepCost = cart.getDeliveryCost();
        if (prePrepCost == null) {
            // With no delivery cost, shows a zero amount built from the total-fees currency symbol
            // followed by "0.00". This requires getTotalFees to be non-null.
            deliveryValue.setText(cart.getTotalFees().getCurrencySymbol() + "0.00");
        } else {
            deliveryValue.setText(prePrepCost.getFormattedValue());
        }
    }

    private void setSubtotal(Cart cart) {
        CartPrice subTotal = cart.getSubTotalInclFees();
        //noinspection ConstantConditions
        this.subTotalText.setText(subTotal.getFormattedValue());
    }

    private void setPromotionsDiscount(Cart cart) {
        // A null total discount leaves the previous promotions text in place rather than clearing
        // it.
        CartPrice discounts = cart.getTotalDiscounts();
        if (discounts != null) {
            //noinspection ConstantConditions
            this.promotionsText.setText(getResources().getString(R.string.savings_discount_format, discounts.getFormattedValue()));
        }
    }

    private void setDiscountWithoutSpecialPromotions(Cart cart) {
        // Used only in the detailed-savings path. It writes the same promotionsText as
        // setPromotionsDiscount, using the discount that excludes special promotions.
        CartPrice discounts = cart.getTotalDiscountWithoutSpecialPromotions();
        if (discounts != null) {
            //noinspection ConstantConditions
            this.promotionsText.setText(getResources().getString(R.string.savings_discount_format, discounts.getFormattedValue()));
        }
    }

    private void setPromoForMembersDiscount(Cart cart, boolean isLoyaltyCardLinked) {
        CartPrice discounts = cart.getMemberPromotionDiscount();
        setLoyaltyMemberDiscount(discounts, isLoyaltyCardLinked, membersDiscountText, membersDiscountContainer);
    }

    private void setPersonalizedOffersDiscount(Cart cart, boolean isLoyaltyCardLinked) {
        CartPrice discounts = cart.getPersonalizedPromotionDiscount();
        setLoyaltyMemberDiscount(discounts, isLoyaltyCardLinked, personalizedDiscountText, personalizedDiscountContainer);
    }

    /**
     * Shared by the member and personalized rows. The row is shown only when the discount exists,
     * the card is linked, and either showZeroPromotions is on or the value is positive. For
     * example, a value of 0 with showZeroPromotions off hides the row.
     */
    private void setLoyaltyMemberDiscount(CartPrice discount, boolean isLoyaltyCardLinked,
                                          TextView valueView, ViewGroup container) {
        if (discount != null && isLoyaltyCardLinked && (DelhaizeModule.showZeroPromotions(getContext()) || discount.getValue() > 0)) {
            container.setVisibility(View.VISIBLE);
            valueView.setText(getResources().getString(R.string.savings_discount_format, discount.getFormattedValue()));
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private void setPromoCodeText(Cart cart) {
        CartPrice discounts = cart.getPromotionCodeDiscount();
        // Uses the same zero-value rule as the loyalty rows but does not depend on the card flag.
        if (discounts != null && (DelhaizeModule.showZeroPromotions(getContext()) || discounts.getValue() > 0)) {
            promoCodeDiscountContainer.setVisibility(View.VISIBLE);
            promoCodeText.setText(getResources().getString(R.string.savings_discount_format, discounts.getFormattedValue()));
        } else {
            promoCodeDiscountContainer.setVisibility(View.GONE);
        }
    }

    private void setWineDiscount(Cart cart) {
        CartPrice wineDiscount = cart.getWinePromotionDiscount();
        // Unlike the promotion rows, a zero wine discount is never shown, whatever the
        // showZeroPromotions setting. This method is also called when expanding, which refreshes
        // the wine text.
        if (wineDiscount != null && wineDiscount.getValue() > 0) {
            mWineDiscountContainer.setVisibility(View.VISIBLE);
            mWineDiscountText.setText(getResources().getString(R.string.savings_discount_format, wineDiscount.getFormattedValue()));
        } else {
            mWineDiscountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the empties row visible and shows the fee with a "+ " prefix. If the fee is missing,
     * it falls back to the total price's currency symbol followed by "0.00".
     */
    private void setEmptiesFee(Cart cart, CartPrice totalPrice) {
        MobileFee emptiesFee = cart.getMobileFee(Cart.getProductFeeEmpty());
        emptiesContainer.setVisibility(View.VISIBLE);
        if (emptiesFee != null) {
            this.emptiesText.setText("+ " + emptiesFee.getPriceData().getFormattedValue());
        } else {
            this.emptiesText.setText("+ " + totalPrice.getCurrencySymbol() + "0.00");
        }
    }

    /**
     * Collapsing hides ten rows: empties, preparation, subtotal, points, delivery, liquid, stair,
     * call centre, special actions and wine. The total row and the members, personalized and
     * promo-code rows stay as they are.
     */
    public void toggleExpansion() {
        if (mExpanded) {
            mExpanded = false;
            emptiesContainer.setVisibility(View.GONE);
            prepFeeContainer.setVisibility(View.GONE);
            subTotalContainer.setVisibility(View.GONE);
            plusPointContainer.setVisibility(View.GONE);
            deliveryContainer.setVisibility(View.GONE);
            liquidFeeContainer.setVisibility(View.GONE);
            stairFeeContainer.setVisibility(View.GONE);
            callcenterContainer.setVisibility(View.GONE);
            specialActionContainer.setVisibility(View.GONE);
            mWineDiscountContainer.setVisibility(View.GONE);
        } else {
            // Expanding reads the client cart from CartModel rather than the cart last passed to
            // loadCart, and dereferences it without a null check. Apart from the wine row, only
            // visibility changes here, so the values shown are the ones loadCart last set.
            CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
            Cart cart = cartModel.getClientCart();
            mExpanded = true;
            // These checks repeat loadCart's conditions but only ever switch rows to VISIBLE,
            // except the delivery and wine rows, which can also be hidden. A row whose condition
            // fails stays hidden from the collapse.
            if (DelhaizeModule.showEmptiesFee(getContext()) && cart.getMobileFee(Cart.getProductFeeEmpty()) != null &&
                    cart.getMobileFee(Cart.getProductFeeEmpty()).getPriceData().getValue() > 0) {
                emptiesContainer.setVisibility(View.VISIBLE);
            }
            if (DelhaizeModule.showPreparationFee(getContext(), cart) && cart.getPreparationCosts() != null &&
                    cart.getPreparationCosts().getValue() > 0) {
                prepFeeContainer.setVisibility(View.VISIBLE);
            }
            if (DelhaizePreferences.isServicePUPSupported(getContext()) && DelhaizePreferences.isServiceHDSupported(getContext())) {
                if ("HOME_DELIVERY".equals(cart.getDispatchType())) {
                    deliveryContainer.setVisibility(View.VISIBLE);
                } else {
                    deliveryContainer.setVisibility(View.GONE);
                }
            } else if (DelhaizePreferences.isServiceHDSupported(getContext())) {
                deliveryContainer.setVisibility(View.VISIBLE);
            } else if (DelhaizePreferences.isServicePUPSupported(getContext())) {
                deliveryContainer.setVisibility(View.GONE);
            }

            if (DelhaizeModule.showLiquidFee(getContext(), cart) && cart.getLiquidFees() != null && cart.getLiquidFees().getValue() > 0) {
                liquidFeeContainer.setVisibility(View.VISIBLE);
            }

            if (DelhaizeModule.showStairFee(getContext(), cart) && cart.getStairsFee() != null && cart.getStairsFee().getValue() > 0) {
                stairFeeContainer.setVisibility(View.VISIBLE);
            }

            if (DelhaizeModule.showCallCenterFee(getContext()) && cart.getAdministrationCost() != null && cart.getAdministrationCost().getValue() > 0) {
                callcenterContainer.setVisibility(View.VISIBLE);
            }

            if (DelhaizeModule.hasSpecialActions(getContext())) {
                specialActionContainer.setVisibility(View.VISIBLE);
            }

            setWineDiscount(cart);

            if (DelhaizeModule.hasMyPlusCard(getContext())) {
                plusPointContainer.setVisibility(View.VISIBLE);
            }

            // The subtotal row is always shown on expand, matching loadCart, which always sets its
            // value.
            subTotalContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the flag that toggleExpansion maintains, which callers can use to track the current
     * state.
     */
    public boolean isExpanded() {
        return mExpanded;
    }
}
