/*
 * Answers feature questions for the app. Most methods read a boolean resource through the given
 * Context, so the answer follows whatever value the active resource configuration supplies. Home
 * delivery and pick-up support come from DelhaizePreferences instead, online payment is a
 * constant, and three fee checks also look at a Cart's dispatch type. getNavigator combines the
 * two service answers to pick the Navigator that drives the service flow. All methods are static
 * and keep no state, so each call reflects the resources or preferences at that moment.
 */
package com.jalvirix.delhaize.common;

import android.content.Context;

import com.jalvirix.delhaize.common.activities.navigation.Navigator;
import com.jalvirix.delhaize.common.activities.navigation.PickUpNavigator;
import com.jalvirix.delhaize.common.activities.navigation.SelectionServicesNavigator;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.hd.activities.navigation.HomeDeliveryNavigator;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;

/**
 * Responsible to check if the module is available or not.
 */
public class DelhaizeModule {

    /**
     * Reads the same resource as isAttributeMinimumSpendReachedEnable, so the two methods always
     * return the same value.
     */
    public static boolean isMinimumSpendReachedCheckingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.enable_minimum_spend_reach_boolean);
    }

    /**
     * ModelStore calls this while building its models: when false, no CouponModel is registered,
     * and a getModel lookup for that class returns null.
     */
    public static boolean hasLoadToCard(Context context) {
        return context.getResources().getBoolean(R.bool.load_to_card_delhaize_module);
    }

    /**
     * Responsible to check if show country drop down or not.
     *
     * @param context the context.
     * @return true if the country drop down should be enabled.
     */
    public static boolean showCountryDropDown(Context context) {
        return context.getResources().getBoolean(R.bool.show_country_dropdown);
    }

    public static boolean showBoxField(Context context) {
        return context.getResources().getBoolean(R.bool.show_box_field);
    }

    /**
     * Unlike most checks here, this is read from stored preferences rather than a resource.
     * getNavigator and hasHomeDeliveryAndPickUp both depend on it.
     */
    public static boolean hasHomeDelivery(Context context) {
        return DelhaizePreferences.isServiceHDSupported(context);
    }

    /**
     * Ignores the context and always returns true, whatever the configuration.
     */
    public static boolean hasOnlinePayment(Context context) {
        return true;
    }

    /**
     * Also read from DelhaizePreferences. Together with hasHomeDelivery it decides which Navigator
     * getNavigator builds.
     */
    public static boolean hasPickUpStore(Context context) {
        return DelhaizePreferences.isServicePUPSupported(context);
    }

    /**
     * True only when both services are supported. This is the same condition that makes
     * getNavigator choose SelectionServicesNavigator.
     */
    public static boolean hasHomeDeliveryAndPickUp(Context context) {
        return hasPickUpStore(context) && hasHomeDelivery(context);
    }

    public static boolean hasMyPlusCard(Context context) {
        return context.getResources().getBoolean(R.bool.my_plus_card_delhaize_module);
    }

    public static boolean showMyPlusCardSectionOnly(Context context) {
        return context.getResources().getBoolean(R.bool.show_my_plus_card_section_only);
    }

    public static boolean hasMyPlusPoints(Context context) {
        return context.getResources().getBoolean(R.bool.my_plus_points_delhaize_module);
    }

    /**
     * One of several independent VAT checks (validation, prefix, warning, mandatory field, digits
     * only, website validation, always editable). Each reads its own resource, so any combination
     * of them can be on at once.
     */
    public static boolean hasVATValidation(Context context) {
        return context.getResources().getBoolean(R.bool.vat_validation_delhaize_module);
    }

    public static boolean shouldPrefixVAT(Context context) {
        return context.getResources().getBoolean(R.bool.prefix_vat);
    }

    public static boolean shouldShowVATWarning(Context context) {
        return context.getResources().getBoolean(R.bool.show_vat_warning_message);
    }

    public static boolean hasAWSEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.aws_module);
    }

    /**
     * ModelStore consults this too: only when it is true does it create and register a
     * MockServiceModel.
     */
    public static boolean hasMockServiceConfiguratorEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.mock_service_configurator_module);
    }

    public static boolean hasSpecialActions(Context context) {
        return context.getResources().getBoolean(R.bool.special_actions_module);
    }

    public static boolean hasWineWorldNewsletter(Context context) {
        return context.getResources().getBoolean(R.bool.wine_world_newsletter_module);
    }

    public static boolean hasDynamicTermsAndPreferences(Context context) {
        return context.getResources().getBoolean(R.bool.dynamic_terms_and_preferences_module);
    }

    public static boolean hasDynamicPrivacyPolicy(Context context) {
        return context.getResources().getBoolean(R.bool.dynamic_privacy_policy_module);
    }

    public static boolean hasMandatoryTermsAndPreferences(Context context) {
        return context.getResources().getBoolean(R.bool.mandatory_terms_and_preferences_module);
    }

    /**
     * All three conditions must hold: the fee resource, the support-services resource (the same
     * one isGetServicesEnable reads) and a cart whose dispatch type is CLICK_AND_COLLECT. Because
     * && short-circuits, cart is dereferenced only when both flags are true, so a null cart throws
     * only in that case. A null dispatch type gives false, since equals is called on the literal.
     */
    public static boolean showPreparationFee(Context context, Cart cart) {
        return context.getResources().getBoolean(R.bool.show_preparation_fee)
                && context.getResources().getBoolean(R.bool.get_support_services_module)
                && "CLICK_AND_COLLECT".equals(cart.getDispatchType());
    }

    /**
     * Unlike the preparation, liquid and stair fees, the call-center and empties fee checks take
     * no cart and do not depend on the support-services resource.
     */
    public static boolean showCallCenterFee(Context context) {
        return context.getResources().getBoolean(R.bool.show_call_center_fee);
    }

    public static boolean showEmptiesFee(Context context) {
        return context.getResources().getBoolean(R.bool.show_empties_fee);
    }

    /**
     * Same pattern as showPreparationFee but for HOME_DELIVERY carts. For example, with both flags
     * true and a CLICK_AND_COLLECT cart, this returns false while showPreparationFee returns true.
     */
    public static boolean showLiquidFee(Context context, Cart cart) {
        return context.getResources().getBoolean(R.bool.show_liquid_fee)
                && context.getResources().getBoolean(R.bool.get_support_services_module)
                && "HOME_DELIVERY".equals(cart.getDispatchType());
    }

    /**
     * Same condition as showLiquidFee except for its own fee resource. The two can still differ
     * when only one of the fee flags is set.
     */
    public static boolean showStairFee(Context context, Cart cart) {
        return context.getResources().getBoolean(R.bool.show_stair_fee)
                && context.getResources().getBoolean(R.bool.get_support_services_module)
                && "HOME_DELIVERY".equals(cart.getDispatchType());
    }

    public static boolean hasSMSAlert(Context context) {
        return context.getResources().getBoolean(R.bool.sms_alert_module);
    }

    public static boolean hasInvoiceField(Context context) {
        return context.getResources().getBoolean(R.bool.invoice_field);
    }

    /**
     * Separate from hasLiftFieldInCheckout, which reads a different resource, so a mandatory lift
     * field and the presence of the checkout lift field are configured independently.
     */
    public static boolean isLiftMandatory(Context context) {
        return context.getResources().getBoolean(R.bool.lift_mandatory_field);
    }

    public static boolean showExtraPaymentField(Context context) {
        return context.getResources().getBoolean(R.bool.checkout_extra_checkout_field);
    }

    public static boolean needPaymentFieldCheck(Context context) {
        return context.getResources().getBoolean(R.bool.payment_field_check);
    }

    /**
     * Floor handling is split across three resources (this registration flag,
     * isAddressFormFloorMandatory and enableFloorFreeInputValidation), and none of them is derived
     * from another.
     */
    public static boolean isExtraStrNeedFloor(Context context) {
        return context.getResources().getBoolean(R.bool.registration_extra_str_floor);
    }

    public static boolean showMyDelhaizeCheckbox(Context context) {
        return context.getResources().getBoolean(R.bool.registration_newsletter_my_delhaize);
    }

    public static boolean showEShopCheckbox(Context context) {
        return context.getResources().getBoolean(R.bool.registration_newsletter_eshop);
    }

    public static boolean showGreecePromotionsCheckbox(Context context) {
        return context.getResources().getBoolean(R.bool.registration_newsletter_greece_promotions);
    }

    public static boolean showPersonalOffersCheckbox(Context context) {
        return context.getResources().getBoolean(R.bool.registration_personal_offers);
    }

    public static boolean isAutoRegistrationEnable(Context context) {
        return context.getResources().getBoolean(R.bool.auto_registration);
    }

    public static boolean isVATFieldMandatory(Context context) {
        return context.getResources().getBoolean(R.bool.vat_mandatory_field_module);
    }

    /**
     * Independent of showCountryDropDown; fetching countries and showing the drop-down are
     * configured separately.
     */
    public static boolean isGetCountriesServiceEnable(Context context) {
        return context.getResources().getBoolean(R.bool.get_support_countries_module);
    }

    /**
     * This same resource also gates showPreparationFee, showLiquidFee and showStairFee, so turning
     * it off hides all three fees whatever their own flags say.
     */
    public static boolean isGetServicesEnable(Context context) {
        return context.getResources().getBoolean(R.bool.get_support_services_module);
    }

    public static boolean isDateOfBirthMandatory(Context context) {
        return context.getResources().getBoolean(R.bool.date_of_birth_mandatory_module);
    }

    /**
     * Responsible to check if address floor is mandatory or not.
     *
     * @param context the context.
     *
     * @return true or false.
     */
    public static boolean isAddressFormFloorMandatory(Context context) {
        return context.getResources().getBoolean(R.bool.address_edit_floor_mandatory);
    }

    public static boolean isAddressFormNickNameOnTop(Context context) {
        return context.getResources().getBoolean(R.bool.address_nick_name_on_top);
    }

    public static boolean isAddressFormBoxEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.address_form_box_field);
    }

    public static boolean isPostcodeRuleFromServer(Context context) {
        return context.getResources().getBoolean(R.bool.postcode_rule_from_server);
    }

    public static boolean isVATOnlySupportDigits(Context context) {
        return context.getResources().getBoolean(R.bool.vat_only_allow_digits);
    }

    public static boolean isVoucherAndPromoEnable(Context context) {
        return context.getResources().getBoolean(R.bool.enable_voucher_promotion);
    }

    /**
     * Same resource as isMinimumSpendReachedCheckingEnabled; changing that resource affects both
     * methods.
     */
    public static boolean isAttributeMinimumSpendReachedEnable(Context context) {
        return context.getResources().getBoolean(R.bool.enable_minimum_spend_reach_boolean);
    }

    public static boolean shouldCheckSupportedLanguages(Context context) {
        return context.getResources().getBoolean(R.bool.should_check_device_language);
    }

    public static boolean hasSerbiaAdditionalRegistrationFields(Context context) {
        return context.getResources().getBoolean(R.bool.has_serbian_additional_registration_fields);
    }

    public static boolean hasRomaniaBusinessFields(Context context) {
        return context.getResources().getBoolean(R.bool.has_romania_business_fields);
    }

    /**
     * Picks the navigation flow from the supported services: both give SelectionServicesNavigator,
     * pick-up only gives PickUpNavigator, home delivery only gives HomeDeliveryNavigator. A new
     * instance is created on each call.
     */
    public static Navigator getNavigator(Context context) {
        Navigator navigator;
        // The combined case has to be tested first. Otherwise the pick-up branch would match when
        // both services are supported, and the selection flow would never be chosen.
        if (hasPickUpStore(context) && hasHomeDelivery(context)) {
            navigator = new SelectionServicesNavigator();
        } else if (hasPickUpStore(context)) {
            navigator = new PickUpNavigator();
        } else if (hasHomeDelivery(context)) {
            navigator = new HomeDeliveryNavigator();
        } else {
            // With neither service supported there is no flow to start. The call fails with
            // IllegalStateException rather than returning null.
            throw new IllegalStateException("The app should have at least one service; Pick up store, home delivery, etc!!");
        }
        return navigator;
    }

    public static boolean hasCheckoutDisabledIfTCNotAccepted(Context context) {
        return context.getResources().getBoolean(R.bool.checkout_button_disabled_if_tc_not_accepted);
    }

    public static boolean showShopsOnContactUs(Context context) {
        return context.getResources().getBoolean(R.bool.show_shops_contact_us);
    }

    public static boolean showReservationOnContactUs(Context context) {
        return context.getResources().getBoolean(R.bool.show_reservation_contact_us);
    }

    public static boolean hasAddressRegionAndCityFields(Context context) {
        return context.getResources().getBoolean(R.bool.has_address_regions_and_city_fields);
    }

    public static boolean showDynamicallyAddedStoreServices(Context context) {
        return context.getResources().getBoolean(R.bool.show_dynamically_store_services);
    }

    public static boolean showLimitedAssortmentIcon(Context context) {
        return context.getResources().getBoolean(R.bool.show_limited_assortment_icon);
    }

    public static boolean isUsePhonePrefix(Context context) {
        return context.getResources().getBoolean(R.bool.use_phone_prefix);
    }

    public static boolean isShowCityPlaceholder(Context context) {
        return context.getResources().getBoolean(R.bool.show_city_placeholder);
    }

    public static boolean showLimitedNumberOfStoreServices(Context context) {
        return context.getResources().getBoolean(R.bool.show_limited_number_of_store_services);
    }

    public static boolean enableFloorFreeInputValidation(Context context) {
        return context.getResources().getBoolean(R.bool.enable_floor_free_input_validation);
    }

    public static boolean showPromotionAlreadyAppliedMessage(Context context) {
        return context.getResources().getBoolean(R.bool.show_promotion_already_applied_message);
    }

    public static boolean showDriverInstructions(Context context) {
        return context.getResources().getBoolean(R.bool.show_driver_instructions);
    }

    public static boolean showPhoneNumberLineInStoreDetails(Context context) {
        return context.getResources().getBoolean(R.bool.show_phone_number_line_in_store_details);
    }

    public static boolean showNewsletterSectionInCheckoutStepThree(Context context) {
        return context.getResources().getBoolean(R.bool.show_newsletter_section_in_checkout_step_three);
    }

    public static boolean showPricePerKgInInfoLine(Context context) {
        return context.getResources().getBoolean(R.bool.show_price_per_kg_in_info_line);
    }

    public static boolean mobilePhoneMandatory(Context context) {
        return context.getResources().getBoolean(R.bool.mobile_phone_mandatory);
    }

    /**
     * Separate from mobilePhoneMandatory, so the home-delivery requirement for a mobile phone can
     * differ from the general one.
     */
    public static boolean mobilePhoneMandatoryHD(Context context) {
        return context.getResources().getBoolean(R.bool.mobile_phone_mandatory_hd);
    }

    public static boolean showCityAndAreaErrorMessagesOnAddingNewDeliveryAddress(Context context) {
        return context.getResources().getBoolean(R.bool.show_error_messages_for_city_and_area_on_adding_new_delivery_address);
    }

    public static boolean isTitleFieldMandatory(Context context) {
        return context.getResources().getBoolean(R.bool.is_title_field_mandatory);
    }

    public static boolean getGeneralOptOutCheckboxValue(Context context) {
        return context.getResources().getBoolean(R.bool.mobile_general_opt_in_checkbox_value);
    }

    public static boolean hasLiftFieldInCheckout(Context context) {
        return context.getResources().getBoolean(R.bool.has_lift_field_checkout);
    }

    public static boolean showLoyaltyWarningDialog(Context context) {
        return context.getResources().getBoolean(R.bool.show_loyalty_warning_dialog);
    }

    public static boolean hasDetailedPromotionalSavings(Context context) {
        return context.getResources().getBoolean(R.bool.has_detailed_promotional_savings);
    }

    public static boolean showZeroPromotions(Context context) {
        return context.getResources().getBoolean(R.bool.show_zero_promotions);
    }

    public static boolean isCompanyNameFieldDisplayed(Context context) {
        return context.getResources().getBoolean(R.bool.is_company_name_field_displayed);
    }

    public static boolean showLoyaltyCardInBrowser(Context context) {
        return context.getResources().getBoolean(R.bool.show_loyalty_card_in_browser);
    }

    public static boolean isVatValidatesOnWebsite(Context context) {
        return context.getResources().getBoolean(R.bool.validate_vat_on_website);
    }

    public static boolean isVatNumberAlwaysEditable(Context context) {
        return context.getResources().getBoolean(R.bool.is_vat_field_always_editable);
    }

    public static boolean showAccountTypeSwitcherOnEditAddress(Context context) {
        return context.getResources().getBoolean(R.bool.show_account_type_switcher_on_edit_address);
    }
}
