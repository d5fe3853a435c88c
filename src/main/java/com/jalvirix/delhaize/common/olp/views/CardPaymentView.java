package com.jalvirix.delhaize.common.olp.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;
import com.jalvirix.delhaize.common.utils.CardTypeEnum;
import com.jalvirix.delhaize.common.utils.FieldValidation;
import com.jalvirix.delhaize.common.utils.FocusValidatorManager;
import com.jalvirix.delhaize.common.utils.PaymentCardUtils;
import com.jalvirix.delhaize.common.utils.SimpleTextWatcher;
import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Card entry form: holder name, card number with live type detection, formatting and logo, and a
 * month/year expiry pair. It holds the accepted payment methods used for detection, masking and
 * validation.
 */
public class CardPaymentView extends LinearLayout {

    private EditText nameOnCardInput;
    private TextView nameOnCardError;

    private EditText cardNumberInput;
    private TextView cardNumberError;

    private TextView titleLabel;
    private TextView expiryDateError;
    private Spinner monthExpiryDateSpinner;
    private Spinner yearExpiryDateSpinner;

    /**
     * Starts as UNKNOWN, so the detection callback and logo first fire only once the number is
     * detected as some other type.
     */
    @NonNull
    private CardTypeEnum currentCardType = CardTypeEnum.UNKNOWN;

    private ImageView cardLogo;
    private FocusValidatorManager focusValidatorManager;
    private CardTypeDetectionCallback cardTypeDetectionCallback;

    @NonNull
    private List<PaymentMethod> acceptedPaymentMethods = Collections.emptyList();

    /**
     * Bound in field initializers, so they exist before init() hands the name one to the focus
     * manager. isFormValid() calls all three.
     */
    private FieldValidation nameOnCardValidation = this::validateNameOnCard;
    private FieldValidation expiryDateValidation = this::validateExpiryDate;
    private FieldValidation cardNumberValidation = this::validateCardNumber;

    /**
     * View layout's constructor. Initialize the internal stuff and load required data from layout.
     *
     * @param context Context
     */
    public CardPaymentView(Context context) {
        super(context);
        init(context);
    }

    /**
     * View layout's constructor. Initialize the internal stuff and load required data from layout.
     *
     * @param context Context
     * @param attrs   Attributes defined in XML
     */
    public CardPaymentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * View layout's constructor. Initialize the internal stuff and load required data from layout.
     *
     * @param context  Context
     * @param attrs    Attributes defined in XML
     * @param defStyle Style defined in XML
     */
    public CardPaymentView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initialize the internal stuff, inflate the layout and add the listeners
     *
     * @param context Context is the android context.
     */
    private void init(Context context) {
        // get the container in order to set the dynamically created inner views
        View paymentView = LayoutInflater.from(context).inflate(R.layout.card_payment_view, this, true);

        nameOnCardInput = (EditText) findViewById(R.id.name_on_card);
        nameOnCardError = (TextView) findViewById(R.id.name_on_card_error);
        cardNumberInput = (EditText) findViewById(R.id.card_number);
        cardNumberError = (TextView) findViewById(R.id.card_number_error);
        cardLogo = (ImageView) findViewById(R.id.card_logo);
        titleLabel = (TextView) findViewById(R.id.payment_card_view_title);
        monthExpiryDateSpinner = PaymentCardUtils.getMonthsSpinner(paymentView, 0, R.id.spinner_month);
        yearExpiryDateSpinner = PaymentCardUtils.getYearsSpinner(paymentView, R.id.spinner_year);
        expiryDateError = (TextView) findViewById(R.id.card_expiry_date_error);

        yearExpiryDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onSelectYear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do, implementation required
            }
        });

        focusValidatorManager = new FocusValidatorManager();
        focusValidatorManager.addField(nameOnCardInput, nameOnCardError, nameOnCardValidation);
        // when the field doesn't have focus anymore ensure the validation is shown.
        nameOnCardInput.setOnFocusChangeListener((view, hasFocus) -> nameOnCardLostFocus(hasFocus));

        // the card number requires a lot of things in order to be formatted, detected and validated.
        cardNumberInput.addTextChangedListener(new SimpleTextWatcher() {
            // Length before the edit, compared in afterTextChanged to see whether formatting
            // inserted a separator.
            int previousTextLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                // remember the previous state
                previousTextLength = s.length();
            }

            @Override
            public void textChanged(CharSequence s) {
                // if the type of the card changed
                CardTypeEnum cardTypeDetected = CardTypeEnum.detect(s.toString().replaceAll(" ", ""));
                // Callback, error state and logo change only when the detected type changes, not
                // on every keystroke within the same type.
                if (!cardTypeDetected.equals(currentCardType)) {
                    currentCardType = cardTypeDetected;
                    PaymentMethod paymentMethod = PaymentCardUtils.findPaymentMethodFromAdyenPaymentType(currentCardType, acceptedPaymentMethods);

                    if (cardTypeDetectionCallback != null) {
                        cardTypeDetectionCallback.newCardTypeDetected(paymentMethod);
                    }

                    // No accepted method matches the detected type, so the error shows while
                    // typing, before any explicit validation.
                    if (paymentMethod == null) {
                        ViewUtils.setErrorBackgroundOnEditText(cardNumberInput);
                        cardNumberError.setVisibility(VISIBLE);
                        setCardLogo(null);
                    } else {
                        ViewUtils.dismissErrorBackgroundOnEditText(cardNumberInput);
                        cardNumberError.setVisibility(GONE);
                        setCardLogo(paymentMethod.getMiniIcon());
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // here the card need to be formatted

                int previousSelection = cardNumberInput.getSelectionEnd();
                // setText below would fire this watcher again and reformat endlessly. The listener
                // is detached for the rewrite and reattached afterwards.
                cardNumberInput.removeTextChangedListener(this);

                String text = PaymentCardUtils.formatCard(s.toString().replaceAll(" ", ""), PaymentCardUtils.getMaskOfCardAdyen(currentCardType.name(), acceptedPaymentMethods));
                cardNumberInput.setText(text);
                // A growth of 2 means one typed character plus one inserted space. For example,
                // typing the fifth digit of "1234" gives "1234 5" (4 to 6), so the cursor moves
                // one past the space.
                if (text.length() - previousTextLength == 2) {
                    previousSelection++;
                }

                // Clamped so the cursor never goes past the end of the reformatted text.
                cardNumberInput.setSelection(previousSelection > text.length() - 1 ? text.length() : previousSelection);
                cardNumberInput.addTextChangedListener(this);
            }
        });
    }

    /**
     * Set the logo shown next to the card number input.
     *
     * @param path The logo's path
     */
    private void setCardLogo(String path) {
        if (path == null) {
            cardLogo.setImageDrawable(null);
        } else {
            // The path is relative to the host in the image_end_point_host string resource.
            String url = "http://" + getContext().getString(R.string.image_end_point_host) + path;
            Picasso.with(getContext()).
                    load(url).
                    into(cardLogo);
        }
    }

    /**
     * Validate the card holder's name.
     *
     * @param hasFocus has the card holder's name's input focus
     */
    private void nameOnCardLostFocus(boolean hasFocus) {
        // Checked only when focus leaves the field, so an empty name is not flagged while the user
        // is still typing.
        if (!hasFocus) {
            if (!validateNameOnCard()) {
                ViewUtils.setErrorBackgroundOnEditText(nameOnCardInput);
            }
        }
    }

    /**
     * When a year is selected need to provide a validation check. The future year cannot contain past months.
     */
    private void onSelectYear() {
        // A year change rebuilds the month list so the current year cannot offer months already
        // past.
        String selectedYear = yearExpiryDateSpinner.getSelectedItem().toString();
        if (selectedYear.equals(String.valueOf(GregorianCalendar.getInstance().get(Calendar.YEAR)))) {
            String monthSelected = monthExpiryDateSpinner.getSelectedItem().toString();
            // Zero-based, January is 0.
            int currentMonthOfTheYear = GregorianCalendar.getInstance().get(Calendar.MONTH);
            // The month list is rebuilt starting at the current month, so the old selection is
            // read first.
            monthExpiryDateSpinner = PaymentCardUtils.getMonthsSpinner(CardPaymentView.this, currentMonthOfTheYear, R.id.spinner_month);

            int selection = 0;
            // The spinner text is 1-based, hence the -1 before comparing with the zero-based
            // month. A month already past falls back to index 0.
            if (!monthSelected.isEmpty() && currentMonthOfTheYear <= Integer.parseInt(monthSelected) - 1) {
                // For example, in June (MONTH = 5) a previously chosen "8" maps to index 3.
                selection = Integer.parseInt(monthSelected) - currentMonthOfTheYear;
            }
            monthExpiryDateSpinner.setSelection(selection);

        } else {
            String monthSelected = monthExpiryDateSpinner.getSelectedItem().toString();
            monthExpiryDateSpinner = PaymentCardUtils.getMonthsSpinner(CardPaymentView.this, 0, R.id.spinner_month);
            // With the full list, the index equals the month number, and an empty selection stays
            // at index 0.
            monthExpiryDateSpinner.setSelection(!monthSelected.isEmpty() ? Integer.parseInt(monthSelected) : 0);
        }
    }

    /**
     * The current label of the name of the card's holder
     *
     * @return a non null string which should be the name of the holder of the card.
     */
    @NonNull
    public String getNameOnCard() {
        return nameOnCardInput.getText().toString();
    }


    /**
     * The unmasked card's number
     *
     * @return a non null string which should be the unmasked card's number concerning the current input
     * by the user.
     */
    @NonNull
    public String getCardNumber() {
        return cardNumberInput.getText().toString().replaceAll(" ", "");
    }


    /**
     * Set the text of the title view
     *
     * @param title to set on the title view
     */
    public void setTitleLabel(String title) {
        titleLabel.setText(title);
    }

    /**
     * The accepted payment methods should be provided in order to make the validation for the card number
     *
     * @param paymentMethods all the payment methods.
     */
    public void setAcceptedPaymentMethods(@NonNull List<PaymentMethod> paymentMethods) {
        // Stored by reference, not copied. Until this is called the list is empty.
        acceptedPaymentMethods = paymentMethods;
    }

    /**
     * Return the payment card's expiration date at a {@link Date} format.
     *
     * @return the card's expiration date or null if not set.
     */
    @Nullable
    public Date getExpiryDate() {
        String yearExpiryDate = yearExpiryDateSpinner.getSelectedItem().toString();
        String monthExpiryDate = monthExpiryDateSpinner.getSelectedItem().toString();


        Date time = null;
        if (!yearExpiryDate.isEmpty() && !monthExpiryDate.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(yearExpiryDate));
            // The 1-based month goes into the zero-based field, so the date lands in the following
            // month: "3" gives April, "12" rolls into January of the next year. Day and time of
            // day are those of now.
            calendar.set(Calendar.MONTH, Integer.parseInt(monthExpiryDate));
            time = calendar.getTime();
        }
        return time;
    }


    /**
     * @return the month of the Calendar if the date is set.
     */
    @NonNull
    public String getExpiryMonth() {
        String month = monthExpiryDateSpinner.getSelectedItem().toString();
        // Pads to two digits, "3" becomes "03". An empty selection stays empty.
        if (month.length() == 1) {
            month = "0" + month;
        }
        return month;
    }

    /**
     * @return the year of the Calendar if the date is set.
     */
    @NonNull
    public String getExpiryYear() {
        return yearExpiryDateSpinner.getSelectedItem().toString();
    }

    /**
     * Validate that the card number is supported in application of card's number and
     * the accepted payment method.
     *
     * @return true if the card number is considered as valid.
     */
    final boolean validateCardNumber() {
        boolean validated = true;
        if (PaymentCardUtils.isCardValid(getCardNumber(), acceptedPaymentMethods)) {
            ViewUtils.setSucessBackgroundOnEditText(cardNumberInput);
            cardNumberError.setVisibility(GONE);
        } else {
            ViewUtils.setErrorBackgroundOnEditText(cardNumberInput);
            cardNumberError.setVisibility(VISIBLE);
            validated = false;
        }
        return validated;
    }

    /**
     * Validate the card name of the holder.
     *
     * @return true if the card name is not empty.
     */
    public boolean validateNameOnCard() {
        boolean validated = false;
        if (TextUtils.isEmpty(nameOnCardInput.getText())) {
            ViewUtils.setErrorBackgroundOnEditText(nameOnCardInput);
            nameOnCardError.setVisibility(VISIBLE);
        } else {
            ViewUtils.setSucessBackgroundOnEditText(nameOnCardInput);
            nameOnCardError.setVisibility(GONE);
            validated = true;
        }

        return validated;
    }


    /**
     * Validate the expiry date value of the card
     *
     * @return true if the expiry date is set and if the new month is future to the current time.
     */
    final boolean validateExpiryDate() {
        boolean validated = true;
        // The emptiness checks must come first: they guarantee getExpiryDate() is non-null when
        // the comparison runs.
        if (TextUtils.isEmpty(monthExpiryDateSpinner.getSelectedItem().toString())
                || TextUtils.isEmpty(yearExpiryDateSpinner.getSelectedItem().toString())
                || getExpiryDate().compareTo(Calendar.getInstance().getTime()) <= 0) {

            expiryDateError.setVisibility(VISIBLE);
            ViewUtils.setErrorBackgroundOnSpinner(monthExpiryDateSpinner);
            ViewUtils.setErrorBackgroundOnSpinner(yearExpiryDateSpinner);
            validated = false;

        } else {
            ViewUtils.setDefaultBackgroundOnSpinner(monthExpiryDateSpinner);
            ViewUtils.setDefaultBackgroundOnSpinner(yearExpiryDateSpinner);
            expiryDateError.setVisibility(GONE);

        }
        return validated;
    }


    /**
     * Validate that all the inputs are valid in order to config the card.
     *
     * @return true if all fields are valid.
     */
    public boolean isFormValid() {
        boolean validated = nameOnCardValidation.isInputValid();
        // Non-short-circuit &= so every validation runs and every invalid field shows its error,
        // not only the first.
        validated &= expiryDateValidation.isInputValid();
        validated &= cardNumberValidation.isInputValid();
        return validated;
    }

    /**
     * Set a listener to detect the change it
     *
     * @param cardTypeDetectionCallback the callback to notify when the card number is detected as changed
     */
    public void setCardTypeDetectorListener(CardTypeDetectionCallback cardTypeDetectionCallback) {
        this.cardTypeDetectionCallback = cardTypeDetectionCallback;
    }


    /**
     * Interface used in order to be notified when the card type is changed.
     */
    public interface CardTypeDetectionCallback {
        /**
         * Notify that a new card was detected thanks to the card number edit text view.
         *
         * @param paymentMethod is the new payment method detected, can be null if the input is unrecognized.
         */
        void newCardTypeDetected(@Nullable PaymentMethod paymentMethod);
    }

}
