/*
 * TextView that renders a price as an optional "N x " count prefix followed by a bold
 * price-and-currency string. The price string can also be wrapped in an approximate-price
 * template. The public setters store the formatted number, currency, prefix and approximate flag
 * in fields, then refreshText assembles the text from them. Numbers go through one DecimalFormat
 * with two fixed fraction digits and separators taken from string resources.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Custom Text View to format prices
 */
public class PriceView extends TextView {

    private static final int COUNT_OF_FRACTION_DIGITS = 2;

    private static final String UNITS_CONNECTOR = " x ";

    /**
     * Application context, used for colour lookups in the colour setters.
     */
    private Context mContext;

    private String mCurrencySymbol;

    private String mFormattedPrice;

    private String mTotalItems;

    private boolean mApproximatePrice;

    private StyleSpan mBoldStyleSpan;

    /**
     * Set only by the two single-price setters; setPriceFromCart(Cart) leaves any earlier value in
     * place.
     */
    private String approximatePriceSymbol;

    private DecimalFormat formatter;

    public PriceView(Context context) {
        super(context);
        init(context);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context.getApplicationContext();
        mBoldStyleSpan = new StyleSpan(Typeface.BOLD);

        // Starts from the US locale and then overrides both separators, so output does not follow
        // the device locale. With ',' as decimal and '.' as grouping, 1234.5 becomes "1.234,50".
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(getSeparator(R.string.price_group_separator));
        symbols.setDecimalSeparator(getSeparator(R.string.price_decimal_separator));

        formatter.setMaximumFractionDigits(COUNT_OF_FRACTION_DIGITS);
        formatter.setMinimumFractionDigits(COUNT_OF_FRACTION_DIGITS);

        // getDecimalFormatSymbols returns a copy, so the edited separators only take effect once
        // set back here.
        formatter.setDecimalFormatSymbols(symbols);
    }

    public void setTextColorResource(int colorResId) {
        super.setTextColor(ContextCompat.getColor(mContext, colorResId));
    }

    public void setTextColorSelector(int colorSelectorResID) {
        super.setTextColor(ContextCompat.getColorStateList(mContext, colorSelectorResID));
    }


    /**
     * The cart total is used only when the cart has at least one entry and a total price;
     * otherwise it shows 0 with the default currency symbol.
     */
    public void setPriceFromCart(Cart cart) {
        String currencySymbol = getResources().getString(R.string.default_currency_symbol);
        BigDecimal totalPrice = new BigDecimal(0);

        if (cart != null && cart.getEntries() != null && cart.getEntries().length > 0) {
            CartPrice price = cart.getTotalPrice();
            if (price != null) {
                totalPrice = totalPrice.add(new BigDecimal(price.getValue()));
                currencySymbol = price.getCurrencySymbol();
            }
        }
        // Rounded to two places with half-even rounding, then passed to the formatter as a float.
        totalPrice = totalPrice.setScale(COUNT_OF_FRACTION_DIGITS, RoundingMode.HALF_EVEN);

        // Cart totals never get a count prefix or the approximate marker.
        setTotalItems(0);
        mFormattedPrice = formatPrice(totalPrice.floatValue());
        setCurrencySymbol(currencySymbol);
        setApproximatePrice(false);

        refreshText();
    }

    /**
     * Sets formatted price value, currency and other for accurate visualisation.
     */
    private void setPrice(float price, String currencySymbol, boolean approximatePrice, int totalItems) {
        setTotalItems(totalItems);
        mFormattedPrice = formatPrice(price);
        // A null or empty currency symbol falls back to the default resource symbol.
        setCurrencySymbol(!TextUtils.isEmpty(currencySymbol) ? currencySymbol :
                getResources().getString(R.string.default_currency_symbol));
        setApproximatePrice(approximatePrice);

        refreshText();
    }

    /**
     * A null price changes nothing, so the view keeps its previous text.
     */
    public void setPriceFromCart(@Nullable CartPrice price, int totalItems) {
        if (price != null) {
            approximatePriceSymbol = price.getApproximatePriceSymbol();
            setPrice(price.getValue(), price.getCurrencySymbol(), false, totalItems);
        }
    }

    public void setPrice(@Nullable Price price, int totalItems) {
        if (price != null) {
            approximatePriceSymbol = price.getApproximatePriceSymbol();
            setPrice(price.getValue(), price.getCurrencySymbol(), findApproximatePrice(price), totalItems);
        }
    }

    /**
     * Only a unit of "kg", in any letter case, marks the price as approximate.
     */
    private boolean findApproximatePrice(@NonNull Price price) {
        return price.getUnit() != null && price.getUnit().equalsIgnoreCase("kg");
    }

    /**
     * Actualiza el contenido del textview atendiendo a los valores actuales de las propiedades.
     */
    private void refreshText() {
        String priceStr = getResources().getString(R.string.price_format, mFormattedPrice, mCurrencySymbol);

        if (mApproximatePrice) {
            // A missing symbol is replaced by the default resource and stored back into the field.
            approximatePriceSymbol =TextUtils.isEmpty(approximatePriceSymbol) ? getResources().getString(R.string.default_approximate_symbol): approximatePriceSymbol;
            priceStr = getContext().getString(R.string.approximate_price, approximatePriceSymbol, priceStr);
        }

        SpannableString priceSpannableString = new SpannableString(priceStr);
        // Bold covers only the price part; the count prefix is appended separately and stays
        // plain.
        priceSpannableString.setSpan(mBoldStyleSpan, 0, priceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder totalPriceBuilder = new SpannableStringBuilder();
        totalPriceBuilder.append(mTotalItems);
        totalPriceBuilder.append(priceSpannableString);

        setText(totalPriceBuilder);
    }

    /**
     * For example, 3 gives "3 x ", while 0 or any negative count gives an empty prefix.
     */
    private void setTotalItems(int totalItems) {

        if (totalItems > 0) {
            mTotalItems = totalItems + UNITS_CONNECTOR;
        } else {
            mTotalItems = "";
        }
    }

    private void setCurrencySymbol(String symbol) {
        mCurrencySymbol = symbol;
    }

    /**
     * Define whether this price should be shown as "aprox" value (i.e. price per kilo)
     * or as exact final price.
     */
    private void setApproximatePrice(boolean isApproximatePrice) {
        mApproximatePrice = isApproximatePrice;
    }

    private String formatPrice(float price) {

        return formatter.format(price);
    }


    /**
     * Uses only the resource's first character; an empty resource yields char 0.
     */
    private char getSeparator(@StringRes int separatorRes) {
        String separator = getResources().getString(separatorRes);
        return !TextUtils.isEmpty(separator) ? separator.charAt(0) : 0;
    }
}
