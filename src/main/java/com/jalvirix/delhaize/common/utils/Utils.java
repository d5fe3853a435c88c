/*
 * Gathers static helpers used across the app: thread and device checks, screen size and
 * dp-to-pixel conversion, byte and hash conversions, string and date validation, locale selection,
 * order and country data shaping, HTML link handling on a TextView, and card number validation. No
 * method keeps state between calls. Methods that need resources, preferences or the application
 * model read them from the passed Context each time. getLanguageUsed reads the saved preference
 * and falls back through isLanguageSupported, and setTextViewHTML passes HTML links through
 * makeCustomHTMLLinkClickable so that clicks become bus events. Code that must not run on the main
 * thread can call checkWorkerThread first.
 */
package com.jalvirix.delhaize.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.HTMLLinkClickedEvent;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Log tag used by getApplicationVersion and initialiseLatLng.
     */
    private static final String TAG = Utils.class.getSimpleName();

    // Constructors


    private Utils() {
        // This utility class is not publicly instantiable
        throw new AssertionError();
    }

    //	throws if called from the main thread
    public static void checkWorkerThread() {
        // Only the main thread's Looper equals getMainLooper(); a worker thread has another looper
        // or none, so it passes without an exception.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("You are in the main thread, you must run this code in a worker thread");
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; both LARGE and XLARGE pass the >= test, so
        // either screen class counts as a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getApplicationVersion(Context context) {
        String versionName = null;
        PackageInfo pInfo = null;
        try {
            // When the package manager cannot find this package, the error is logged and null is
            // returned.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return versionName;
    }

    @SuppressLint("NewApi")
    public static int getWindowWidth(Activity activity) {
        int width;
        // Display.getSize needs API 13; older devices use the deprecated getWidth.
        if (isHoneycombMr2OrAbove()) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        }
        return width;
    }

    @SuppressLint("NewApi")
    public static int getWindowHeight(Activity activity) {
        int height;

        // Display.getSize needs API 13; older devices use the deprecated getHeight.
        if (isHoneycombMr2OrAbove()) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        }
        return height;
    }

    public static synchronized String getDeviceLocale() {
        Locale currentLocale = Locale.getDefault();
        // Returns the country part of the default locale, not its language; for the locale nl_BE
        // this is "BE".
        return currentLocale.getCountry();
    }

    public static boolean isHoneycombOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr2OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean isJellybeanOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellybeanMr1OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * This method converts int value to byte[].
     * The current implementation uses java.nio.ByteBuffer and assumes that
     * the int value occupies 4 bytes.
     *
     * @param value
     * @return byte array
     */
    public static byte[] intToBytes(int value) {

        // ByteBuffer writes big-endian by default, so 258 becomes {0, 0, 1, 2}.
        ByteBuffer bb = ByteBuffer.allocate(4); // we assume that a int occupies 4 bytes
        bb.putInt(value);

        return bb.array();
    }

    /**
     * This method converts byte array value to int.
     * The current implementation uses java.nio.ByteBuffer and assumes that
     * the int value occupies 4 bytes.
     *
     * @param value
     * @return int
     */
    public static int bytesToInt(byte[] value) {
        int result;

        ByteBuffer bb = ByteBuffer.wrap(value);
        // Reads the first four bytes as a big-endian int, so {0, 0, 1, 2} gives 258; extra bytes
        // are ignored, and fewer than four throws BufferUnderflowException.
        result = bb.asIntBuffer().get();

        return result;
    }

    /**
     * This method calculates md5 hash and build the hex string for a given string input.
     *
     * @param input string used to calculate md5 hash
     */
    public static synchronized String toMd5HexString(String input) {
        String md5HexString = null;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] byteData = null;

            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            md.update(input.getBytes());
            byteData = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255. A one-digit result, such as
                // "a" for 0x0a, gets a leading zero, so each byte yields two characters and the
                // 16-byte digest becomes 32 lowercase hex characters.
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            md5HexString = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the stack trace is printed and null is returned.
            e.printStackTrace();
        }

        return md5HexString;
    }


    /**
     * This method intend to provide a simple and clean way to round
     * <code>float</code> value.
     *
     * @param numberToRound
     * @param decimalPlace
     * @return <code>BigDecimal</code> value
     */
    public static BigDecimal round(float numberToRound, int decimalPlace) {
        // Building the BigDecimal from Float.toString rounds the decimal text the float prints as,
        // so "1.005" at two places gives 1.01 under HALF_UP; decimalPlace sets the scale of the
        // result.
        return new BigDecimal(Float.toString(numberToRound)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Check to see if two classes are assignable; null fields will return false
     *
     * @param errorEvent    Error class that contains the request that was initiated
     * @param desiredClass  The request class in which we are looking for
     * @return              True if the classes are assignable to one another
     */
    public static boolean checkErrorEventClassesMatch(NetworkErrorEvent errorEvent, Class<?> desiredClass) {
        boolean classesMatch = false;

        // True only when the event's request class is desiredClass itself or a subclass or
        // implementation of it; a null on either side gives false.
        if(errorEvent.getRequestClass() != null && desiredClass != null)
            classesMatch = desiredClass.isAssignableFrom(errorEvent.getRequestClass());

        return classesMatch;
    }

    /**
     * Check to see if two classes are assignable; null fields will return false
     *
     * @param classOne  The request class in which we are looking for
     * @param classTwo  Request class that contains the request that was initiated
     * @return          True if the classes are assignable
     */
    public static boolean checkOtherEventClassesMatch(Class<?> classOne, Class<?> classTwo) {
        boolean classesMatch = false;

        // True when classTwo is classOne or a subtype of it, so swapping the arguments can change
        // the answer.
        if(classOne != null && classTwo != null)
            classesMatch = classOne.isAssignableFrom(classTwo);

        return classesMatch;
    }

    /**
     * Checks to see if the MobileFees objects return an 'EMPTY' fee type
     *
     * @param mobilesFees   An array of MobileFees objects
     * @return              True if the MobileFees objects return 'EMPTY'
     */
    public static boolean checkForEmptiesFee(MobileFees[] mobilesFees) {
        boolean feeFound = false;

        if (mobilesFees != null && mobilesFees.length > 0) {
            for (MobileFees fee : mobilesFees) {
                // Returns as soon as a fee named EMPTY, in any letter case, has a value above
                // zero; an EMPTY fee of zero, a null array or an empty array all yield false.
                if (fee.getFeeName() != null && fee.getFeeName().equalsIgnoreCase("EMPTY")) {
                    Double value = Double.valueOf(fee.getFeeValue());
                    if (value > 0) {
                        return true;
                    }
                }
            }
        }
        return feeFound;
    }

    /**
     * Checks to see if a string is empty or not
     *
     * @param inputText String to be checked
     * @return True if the String input is empty
     */
    public static boolean isEmpty(String inputText) {
        // Whitespace-only text counts as empty, so "   " returns true, as does null.
        if (inputText == null || inputText.trim().length() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks to see if an EditText is empty or not
     *
     * @param inputText EditText to be checked
     * @return True if the EditText input is empty
     */
    public static boolean isEmpty(EditText inputText) {
        String input = inputText.getText().toString();
        // Reads the field's current text, so a field holding only spaces counts as empty.
        return isEmpty(input);
    }


    public static boolean isValidDate(String dateToValidate) {
        if (dateToValidate == null) {
            return false;
        }

        // Non-lenient parsing rejects impossible dates such as 31/02/2020 or month 13 instead of
        // rolling them over; parse(String) only needs a leading match, so text after a valid date
        // is not checked.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setLenient(false);

        try {

            sdf.parse(dateToValidate);

        } catch (ParseException e) {
            return false;
        }

        return true;
    }

    public static boolean isIntegerNumeric(String str) {
        // matches needs the whole string to be one or more ASCII digits, so "" and "-1" both
        // return false.
        return str.matches("\\d+");
    }

    public static String appendTimesSubString(String inputText, int times) {
        StringBuilder builder = new StringBuilder();
        // Zero or a negative count gives an empty string; ("ab", 3) gives "ababab".
        for (int i = 0; i < times; i++) {
            builder.append(inputText);
        }
        return builder.toString();
    }

    public static int dpToPixels(Context context, int dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // The result is dp × densityDpi / 160, truncated. At 480 dpi, 10 gives 30.
        float scale = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        float px = (dp * scale);
        return (int) px;
    }

    public static int getPixelsFromDp(Context context, int dp) {
        Resources r = context.getResources();
        // applyDimension multiplies dp by metrics.density and the cast truncates; at density 1.5,
        // 3 dp is 4.5 and is returned as 4.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
        return px;
    }

    public static String getOrderStatusDescription(Context context, Order order) {
        String status = order.getOrderStatus();
        // An unrecognised status falls through every branch and is returned lowercased as
        // received, so "ON_HOLD" becomes "on_hold".
        String orderStatus = status.toLowerCase(Locale.getDefault());

        // Matching ignores case. ORDERED and PLACED share one label, as do PREPARED and
        // READY_FOR_COLLECTION.
        if (status.equalsIgnoreCase("AMENDED")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___amending);
        } else if (status.equalsIgnoreCase("COMPLETED")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___completed);
        } else if (status.equalsIgnoreCase("IN_PREPARATION")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___inprogress);
        } else if (status.equalsIgnoreCase("ORDERED")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___ordered);
        } else if (status.equalsIgnoreCase("PLACED")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___ordered);
        } else if (status.equalsIgnoreCase("CANCELLED")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___cancelled);
        } else if(status.equalsIgnoreCase("PREPARED")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___readytocollect);
        } else if (status.equalsIgnoreCase("READY_FOR_COLLECTION")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___readytocollect);
        } else if (status.equalsIgnoreCase("READY_FOR_DELIVERY")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___readyfordelivery);
        } else if (status.equalsIgnoreCase("AUTO_CLOSED")) {
            orderStatus = context.getString(R.string.mobile___orders___collectionstatus___autoclosed);
        }
        return orderStatus;
    }

    public static String normalizeAccentAndCurrenciesString(String input) {
        if (input == null) {
            // Null input is rejected with an IllegalStateException rather than returning a value.
            throw new IllegalStateException("The parameter mustn't be null");
        }
        // NFD splits each accented letter into its base letter and combining marks; the regex then
        // strips the marks and removes euro and pound signs, so "Café 5€" becomes "Cafe 5".
        String replace = Normalizer.normalize(input, Normalizer.Form.NFD);
        String str = replace.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replaceAll(
                "[€£]", "");
        return str;
    }

    /**
     * This method checks if the given language is one of the supported language iso codes.
     *
     * @param context
     * @param newLanguage language iso code to check
     * @return true if it can be use as new locale on Android
     */
    public static boolean isLanguageSupported(Context context, String newLanguage) {
        boolean isSupported = false;
        if (newLanguage != null) {
            // Compares against the supported ISO codes in the resource array, ignoring case and
            // stopping at the first match; a null code is never supported.
            String[] supportedLanguages = context.getResources().getStringArray(
                    R.array.mobile___default_supported_languages_isocode);
            for (String supportedLanguage : supportedLanguages) {
                if (newLanguage.equalsIgnoreCase(supportedLanguage)) {
                    isSupported = true;
                    break;
                }
            }
        }
        return isSupported;
    }

    public static String getLanguageUsed(Context context) {
        // The saved preference wins. Without one, the device language is used if
        // isLanguageSupported accepts it; otherwise the default_locale string resource is used.
        String language = DelhaizePreferences.getLanguage(context);
        if (language == null) {
            String defaultLocale = Locale.getDefault().getLanguage();
            if (Utils.isLanguageSupported(context, defaultLocale)) {
                language = defaultLocale;
            } else {
                language = context.getString(R.string.default_locale);
            }
        }
        return language;
    }

    public static void changeLocaleManually(Context context) {
        // The application context must be a BaseDelhaizeApplication or the cast throws; a null
        // language leaves the configuration unchanged.
        String language = ((BaseDelhaizeApplication) context.getApplicationContext()).getLanguageUsed();
        if (language != null) {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            Locale locale = LocaleUtils.localeFromLanguage(language);
            conf.locale = locale;
            // Writes the locale into this context's Resources configuration, so strings loaded
            // afterwards through it use the new language.
            res.updateConfiguration(conf, dm);
        }
    }

    public static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            // readLine drops line terminators and nothing is appended in their place, so "a\nb"
            // comes back as "ab"; the reader uses the platform default charset.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            // On a read error the stack trace is printed and the text read so far is returned.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    // Closing the reader also closes the wrapped stream, so the caller cannot read
                    // from it afterwards.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    public static String[] findCountriesArray(SupportCountryArray supportCountry) {
        // The arrays built by these find methods are parallel: index i in each one refers to the
        // same country. This method and the next two expect a non-null countries array.
        String[] countriesArray = new String[supportCountry.getCountries().length];
        for (int i = 0; i < supportCountry.getCountries().length; i++) {
            countriesArray[i] = supportCountry.getCountries()[i].getName();
        }
        return countriesArray;
    }

    public static String[] findPhoneCodesArray(SupportCountryArray supportCountries) {
        String[] phoneCodeArray = new String[supportCountries.getCountries().length];
        for (int i = 0; i < supportCountries.getCountries().length; i++) {
            // Each phone code gets a leading plus, so a code of 32 becomes "+32".
            phoneCodeArray[i] = "+" + supportCountries.getCountries()[i].getPhoneCode();
        }
        return phoneCodeArray;
    }

    public static String[] findCountryIsoArray(SupportCountryArray supportCountryArray) {
        String[] isoCodeArray = new String[supportCountryArray.getCountries().length];
        for (int i = 0; i < supportCountryArray.getCountries().length; i++) {
            isoCodeArray[i] = supportCountryArray.getCountries()[i].getIsocode();
        }
        return isoCodeArray;
    }

    public static String[] findPostcodeRegexArray(SupportCountryArray supportCountryArray) {
        String[] postcodeRegexArray;
        // Unlike the other find methods, a null wrapper or null countries array yields an empty
        // array instead of failing.
        if(supportCountryArray == null || supportCountryArray.getCountries() == null) {
            postcodeRegexArray = new String[0];
        } else {
            postcodeRegexArray = new String[supportCountryArray.getCountries().length];
            for (int i = 0; i < supportCountryArray.getCountries().length; i++) {
                postcodeRegexArray[i] = supportCountryArray.getCountries()[i].getPostCodeStructure();
            }
        }
        return postcodeRegexArray;
    }

    public static String findPhoneNumberRegex(SupportCountry supportCountry) {
        return supportCountry.getPhoneNumberStructure();
    }

    public static void makeCustomHTMLLinkClickable(SpannableStringBuilder strBuilder, URLSpan span) {
        // Start, end and flags are read before the URLSpan is removed, because a detached span
        // reports -1 for its positions.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A click posts an HTMLLinkClickedEvent on the bus instead of opening the URL, so
                // subscribers decide what happens.
                BusProvider.getInstance().post(new HTMLLinkClickedEvent());
            }
        };
        // The new span reuses the old range and flags so it covers exactly the same text; removing
        // the URLSpan stops the default URL handling.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public static void setTextViewHTML(TextView text, String html) {
        // Html.fromHtml turns the anchors into URLSpans; each span is then swapped for a
        // bus-posting ClickableSpan before the text is set.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            if (urls[0].toString() != null) {
                makeCustomHTMLLinkClickable(strBuilder, span);
            }
        }
        text.setText(strBuilder);

        Pattern mPattern =  Pattern.compile("[a-z]+:\\/\\/[^ \\n]*");

        Linkify.addLinks(text, mPattern, "");
        // Without LinkMovementMethod the link spans would be drawn but taps on them would do
        // nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Decrypt obfuscated string
     *
     * @param stringValue Encrypted string
     * @return  Decrypted string
     */
    public static String deObfuscateStrings(String stringValue) {
        StringBuilder sb = new StringBuilder(stringValue);
        for (int i = 0; i < sb.length(); i++) {
            // Lowers each character by its index: position 0 is unchanged, position 1 drops by
            // one, position 2 by two, so "ace" becomes "abc".
            sb.setCharAt(i, (char) (sb.charAt(i) - 1 * i));
        }
        return sb.toString();
    }

    public static String getCountryISO(Context context) {
        String countryISO = context.getString(R.string.country_iso);
        return countryISO;
    }

    public static LatLng initialiseLatLng(Context context) {
        LatLng latLngTag;

        final double DEFAULT_LAT_MAP = 50.167609;
        final double DEFAULT_LONG_MAP = 4.832455;

        try {
            // Parses latitude and longitude from string resources; only a NullPointerException
            // falls back to the fixed coordinates above.
            latLngTag = new LatLng(Double.parseDouble
                    (context.getResources().getString(R.string.mobile___generic_map_pos_lat)),
                    Double.parseDouble(context.getResources().getString(R.string.mobile___generic_map_pos_lon)));
        } catch (NullPointerException e) {
            Log.e(TAG, "error");
            e.printStackTrace();
            latLngTag = new LatLng(DEFAULT_LAT_MAP, DEFAULT_LONG_MAP);
        }

        return latLngTag;
    }


    /*
    if the title code isn't matched in the title values array, the title name is returned
     */
    public static String getLocalisedUserTitle(Context context) {
        // Needs the application context to be a BaseDelhaizeApplication whose UserModel holds a
        // retrieved user with a title.
        UserModel userModel = ((UserModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class));
        String localisedTitle = userModel.getRetrievedUser().getTitle().getName();
        String titleCode = userModel.getRetrievedUser().getTitleCode();
        String emptyTitleCode = context.getString(R.string.mobile___title___hypen___value);

        // A title code equal to the hyphen resource means no title and yields an empty string.
        if (titleCode.equals(emptyTitleCode)) {
            localisedTitle = "";
        } else if (!Utils.isEmpty(localisedTitle)) {
            // The values and entries arrays are parallel, so a matching code at index i takes
            // entry i. The loop does not break, so the last match wins. With no match, the title
            // name is kept, and an empty name is returned unchanged.
            String[] useTitleValuesArray = context.getResources().getStringArray(R.array.mobile___user_title_values);
            String[] useTitleEntriesArray = context.getResources().getStringArray(R.array.mobile___user_title_entries);

            for (int i = 0; i < useTitleValuesArray.length; i++) {
                if (useTitleValuesArray[i].equals(titleCode)) {
                    localisedTitle = useTitleEntriesArray[i];
                }
            }
        }
        return localisedTitle;
    }

    /**
     * Remove any duplicates in the Order[] return
     * @param inputOrders
     * @return Order[]
     */
    public static Order[] removeDuplicateEntries(Order[] inputOrders) {
        Order[] resultArray;
        // Keeps the first order for each order number and preserves input order; the nested scan
        // makes this quadratic in the number of orders. A null array gives an empty array.
        if (inputOrders != null) {
            boolean orderFound;
            ArrayList<Order> outputOrders = new ArrayList<>();
            for (Order order : inputOrders) {
                orderFound = false;
                for (Order tmpOrder : outputOrders) {
                    String orderNumber;
                    if (order == null) {
                        orderFound = true;
                    } else {
                        orderNumber = order.getOrderNumber();
                        if (orderNumber.equals(tmpOrder.getOrderNumber())) {
                            orderFound = true;
                            break;
                        }
                    }
                }
                if (!orderFound) {
                    outputOrders.add(order);
                }
            }
            resultArray = outputOrders.toArray(new Order[outputOrders.size()]);
        } else {
            resultArray = new Order[0];
        }

        return resultArray;
    }




    /**
     * If the length is 13, it is numeric, starts with 046 or 047 and has a valid check digit,
     * then it is a valid card number
     * @param plusCardNumber
     * @return
     */
    public static boolean isPlusCardNumberValid (String plusCardNumber) {


        if (isEmpty(plusCardNumber)) {
            return false;
        }

        // Cheap prefix and digit checks run before the length check; isIntegerNumeric rejects
        // spaces, signs and separators.
        if (!plusCardNumber.startsWith("04") || !Utils.isIntegerNumeric(plusCardNumber)) {
            return false;
        }

        // A valid number has exactly 13 digits, starts with 046 or 047 and passes the check digit
        // test, such as "0460000000002".
        if (plusCardNumber.length() == 13) {
            if (plusCardNumber.startsWith("046") || plusCardNumber.startsWith("047")) {
                return Utils.isEanBarcodeChecksumValid(plusCardNumber);
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    private static boolean isEanBarcodeChecksumValid(String plusCardNo) {
        // Needs 13 digits. Digits at odd positions from the left weigh 1, digits at even positions
        // weigh 3, and the check digit is added; the total must be a multiple of ten. For
        // 0460000000002: 4×3 + 6 + 2 = 20, so it is valid.
        int checkdigit = Integer.valueOf(plusCardNo.substring(12, 13));

        int sum = 0
                + (Integer.valueOf(plusCardNo.substring(11, 12)) * 3) // 12th digit
                + Integer.valueOf(plusCardNo.substring(10, 11))
                + (Integer.valueOf(plusCardNo.substring(9, 10)) * 3)
                + Integer.valueOf(plusCardNo.substring(8, 9))
                + (Integer.valueOf(plusCardNo.substring(7, 8)) * 3)
                + Integer.valueOf(plusCardNo.substring(6, 7))
                + (Integer.valueOf(plusCardNo.substring(5, 6)) * 3)
                + Integer.valueOf(plusCardNo.substring(4, 5))
                + (Integer.valueOf(plusCardNo.substring(3, 4)) * 3)
                + Integer.valueOf(plusCardNo.substring(2, 3))
                + (Integer.valueOf(plusCardNo.substring(1, 2)) * 3)
                + Integer.valueOf(plusCardNo.substring(0, 1)) // 1st digit
                + checkdigit;

        return sum % 10 == 0;
    }

    public static String replaceLast(String string, String regex, String replace) {
        // The greedy (.*) under DOTALL captures everything before the last match of regex, so
        // replaceLast("a-b-c", "-", "+") gives "a-b+c"; $ and backslash in replace keep their
        // replaceFirst meaning.
        return string.replaceFirst("(?s)(.*)" + regex, "$1" + replace);
    }


    //		method for comparing objects
    public static boolean equals(Object first, Object second) {
        // Null-safe equality: two nulls are equal, and a null first argument with a non-null
        // second is not.
        return (first == second || (first != null && first.equals(second)));
    }
}
