/*
 * Wraps a security code EditText with an error label and a help tooltip, and sizes and validates
 * the code by card type. Callers pass the card type through setCurrentCardType, which stores it
 * with the required flag and reapplies a length filter. validateSecurityCode then compares the
 * entered length with 4 for AMEX or 3 otherwise, and switches the error styling on or off to
 * match. init registers that check with a FocusValidatorManager, and isFormValid runs the same
 * check on demand. Tapping the info icon or the what's-this view inflates a card-specific tooltip,
 * and a flag blocks a second one until the tooltip listener clears it.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenchtose.tooltip.Tooltip;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.CardTypeEnum;
import com.jalvirix.delhaize.common.utils.FieldValidation;
import com.jalvirix.delhaize.common.utils.FocusValidatorManager;
import com.jalvirix.delhaize.common.utils.ViewUtils;

/**
 * Contains a security code input
 */
public class SecurityCodeView extends LinearLayout {

    /**
     * The input filter and validation both use these lengths: AMEX takes four digits and every
     * other card type takes three.
     */
    public static final int AMEX_SECURITY_CODE_LENGTH = 4;
    public static final int VISA_MC_SECURITY_CODE_LENGTH = 3;

    private EditText securityCodeInput;
    private TextView securityCodeError;
    private View whatsThisView;
    private View infoTooltipIcon;

    private Tooltip tooltip;

    /**
     * Starts as UNKNOWN, which takes the three-digit branch of both the filter and validation
     * until a card type is set.
     */
    private CardTypeEnum currentCardType = CardTypeEnum.UNKNOWN;

    /**
     * When false, validateSecurityCode returns true without touching the field's styling.
     */
    private boolean requireSecurityCode = true;

    /**
     * The tooltip sizes and colour are read from resources once in init and reused for every
     * tooltip built.
     */
    private int tooltipTriangleDimension;
    @ColorInt
    private int tooltipTriangleColor;
    private int tooltipPadding;

    /**
     * Set once a tooltip is shown and cleared only by the tooltip's listener, so taps while it is
     * up do nothing.
     */
    private boolean showingTooltip = false;

    private FocusValidatorManager focusValidatorManager;

    public SecurityCodeView(Context context) {
        super(context);
        init(context);
    }

    public SecurityCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public SecurityCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_security_code, this, true);
        securityCodeInput = (EditText) rootView.findViewById(R.id.security_code);
        whatsThisView = rootView.findViewById(R.id.whats_this);
        infoTooltipIcon = rootView.findViewById(R.id.info_tooltip_icon);
        securityCodeError = (TextView) rootView.findViewById(R.id.security_code_error);

        infoTooltipIcon.setOnClickListener(v -> showToolTip());
        whatsThisView.setOnClickListener(v -> showToolTip());
        tooltipTriangleDimension = getResources().getDimensionPixelSize(R.dimen.tooltip_triangle);
        tooltipTriangleColor = ContextCompat.getColor(getContext(), R.color.tooltip_security_code_background);
        tooltipPadding = getResources().getDimensionPixelSize(R.dimen.tooltip_padding);

        focusValidatorManager = new FocusValidatorManager();
        // The validation field is already assigned at this point, because instance field
        // initializers run before the constructor body that calls init.
        focusValidatorManager.addField(securityCodeInput, securityCodeError, securityCodeValidation);

        // With the default UNKNOWN type this applies the three-character filter.
        setLengthOfSecurityCode(currentCardType);
    }

    private void showToolTip() {
        if(!showingTooltip) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.security_code_tooltip, null);
            TextView tooltipLabel = (TextView) view.findViewById(R.id.tooltip_label);
            ImageView tooltipImage = (ImageView) view.findViewById(R.id.tooltip_image);
            // The content follows the card type current at tap time, and every non-AMEX type,
            // UNKNOWN included, gets the Visa/Mastercard text and image.
            if (currentCardType.equals(CardTypeEnum.AMEX)) {
                tooltipLabel.setText(R.string.mobile___payment___amex_tooltip);
                tooltipImage.setImageResource(R.drawable.img_amex_tooltip);
            } else {
                tooltipLabel.setText(R.string.mobile___payment___visa_mastercard_tooltip);
                tooltipImage.setImageResource(R.drawable.img_credit_card_tooltip);
            }
            // The tooltip is added to the window's root view group and anchored on the info icon,
            // even when it is opened from the what's-this view.
            Tooltip.Builder builder = new Tooltip.Builder(getContext())
                    .anchor(infoTooltipIcon)
                    .withTip(new Tooltip.Tip(tooltipTriangleDimension,
                            tooltipTriangleDimension,
                            tooltipTriangleColor))
                    .content(view)
                    .cancelable(true)
                    .into((ViewGroup) getRootView())
                    .autoAdjust(true)
                    .withListener(() -> showingTooltip = false)
                    .withPadding(tooltipPadding);
            tooltip = builder.show();
            showingTooltip = true;
        }
    }

    public boolean isShowingTooltip() {
        return showingTooltip;
    }

    /**
     * Only dismisses a tooltip that exists; the tooltip listener resets the showing flag, not this
     * method.
     */
    public void dismissTooltip() {
        if (tooltip != null) {
            tooltip.dismiss();
        }
    }

    public String getSecurityCode() {
        return securityCodeInput.getText().toString();
    }

    /**
     * Sets the card type currently entered by the user in order to configure the validation and length
     * of the security code.
     *
     * @param cardType card type
     * @param requireSecurityCode true if payment context requires security code
     */
    public void setCurrentCardType(CardTypeEnum cardType, boolean requireSecurityCode) {
        this.currentCardType = cardType;
        this.requireSecurityCode = requireSecurityCode;
        // Reapplying the filter here trims any extra digit when the type moves from AMEX to
        // another type.
        setLengthOfSecurityCode(cardType);
    }

    private void setLengthOfSecurityCode(CardTypeEnum cardType) {
        InputFilter lengthFilter;
        switch (cardType) {
            case AMEX:
                lengthFilter = new InputFilter.LengthFilter(AMEX_SECURITY_CODE_LENGTH);
                break;
            default:
                // LengthFilter only limits new edits, so text longer than three is cut first; for
                // example, a four-digit AMEX code 1234 becomes 123 when the type changes to Visa.
                if(securityCodeInput.getText().length() > VISA_MC_SECURITY_CODE_LENGTH) {
                    securityCodeInput.setText(securityCodeInput.getText().subSequence(0, VISA_MC_SECURITY_CODE_LENGTH));
                }
                lengthFilter = new InputFilter.LengthFilter(VISA_MC_SECURITY_CODE_LENGTH);
                break;
        }
        // Replaces any filters already on the field with this single length filter.
        securityCodeInput.setFilters(new InputFilter[]{lengthFilter});
    }

    private FieldValidation securityCodeValidation = this::validateSecurityCode;

    /**
     * Compares the current text length with the length for the card type and sets the background
     * and error label to match; for example, AMEX with 123 gives 3 ≠ 4, so the error shows and the
     * method returns false.
     */
    final boolean validateSecurityCode() {
        boolean isValid = true;
        if (requireSecurityCode) {
            int lengthRequired = currentCardType == CardTypeEnum.AMEX
                    ? AMEX_SECURITY_CODE_LENGTH
                    : VISA_MC_SECURITY_CODE_LENGTH;
            if (securityCodeInput.length() == lengthRequired) {
                ViewUtils.setSucessBackgroundOnEditText(securityCodeInput);
                securityCodeError.setVisibility(GONE);

            } else {
                ViewUtils.setErrorBackgroundOnEditText(securityCodeInput);
                securityCodeError.setVisibility(VISIBLE);
                isValid = false;
            }
        }
        return isValid;
    }

    public boolean isFormValid() {
        // Runs validateSecurityCode through the method reference, so this call also updates the
        // error styling.
        return securityCodeValidation.isInputValid();
    }

    /**
     * Resets the background and hides the label without checking the entered code.
     */
    public void clearError() {
        ViewUtils.dismissErrorBackgroundOnEditText(securityCodeInput);
        securityCodeError.setVisibility(GONE);
    }
}
