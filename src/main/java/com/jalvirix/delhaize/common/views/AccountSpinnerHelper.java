/*
 * Builds the Spinner widgets used by the account and address forms, and maps their selections back
 * to stored values. The day, month and year spinners generate their own lists, each with a blank
 * first entry. The other spinners load string-array resources or take caller-supplied arrays.
 * Every spinner is handed to SpinnerUtils together with a view id. Title and language helpers pair
 * an entries array with a values or ISO-code array by index, so the two resource arrays must stay
 * in the same order.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.SpinnerUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class AccountSpinnerHelper {

    public static final int DOB_YEAR_SPINNER_START_YEAR = 1900;
    /**
     * Together with the year range below, these bounds fix the list sizes: 32 day entries, 13
     * month entries, and the year count plus one.
     */
    private static final int MAX_DAYS_PER_MONTH = 31;
    private static final int MAX_MONTHS_PER_YEAR = 12;

    public static Spinner getDaySpinner(View parentView) {

        ArrayList<String> sDayList = new ArrayList<String>();
        // Position 0 is a blank entry, so position i maps to day i and a fresh spinner shows no
        // day.
        sDayList.add("");
        for (int i = 1; i <= MAX_DAYS_PER_MONTH; i++) {
            sDayList.add(String.valueOf(i));
        }
        String[] sDayArr = sDayList.toArray(new String[sDayList.size()]);
        return SpinnerUtils.getCustomFontSpinner(parentView, sDayArr, R.id.spinner_day);
    }

    public static Spinner getMonthSpinner(View parentView) {
        ArrayList<String> sMonthList = new ArrayList<String>();
        sMonthList.add("");
        for (int i = 1; i <= MAX_MONTHS_PER_YEAR; i++) {
            sMonthList.add(String.valueOf(i));
        }

        String[] sMonthArr = sMonthList.toArray(new String[sMonthList.size()]);
        return SpinnerUtils.getCustomFontSpinner(parentView, sMonthArr, R.id.spinner_month);
    }

    public static Spinner getYearSpinner(View parentView) {
        // The year comes from the device clock at call time, so the list grows by one entry each
        // new year without code changes.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        ArrayList<String> sYearList = new ArrayList<String>();
        sYearList.add("");
        // Years run newest first, down to DOB_YEAR_SPINNER_START_YEAR inclusive; for a current
        // year Y the list is "", Y, Y-1, …, 1900.
        for (int i = thisYear; i >= DOB_YEAR_SPINNER_START_YEAR; i--) {
            sYearList.add(String.valueOf(i));
        }

        String[] sYearArr = sYearList.toArray(new String[sYearList.size()]);
        return SpinnerUtils.getCustomFontSpinner(parentView, sYearArr, R.id.spinner_year);
    }

    public static Spinner getStoreSpinner(View page, int spinnerId, String[] stringArray) {
        return SpinnerUtils.getCustomFontSpinner(page, stringArray, spinnerId);
    }

    public static Spinner getTitleSpinner(View page, int spinnerId) {
        String[] stringArray = page.getResources().getStringArray(R.array.mobile___user_title_entries);
        return SpinnerUtils.getCustomFontSpinner(page, stringArray, spinnerId);
    }

    /**
     * Same entries as the two-argument overload, but built through the placeholder adapter with
     * the given placeholder resource id.
     */
    public static Spinner getTitleSpinner(View page, int spinnerId, int placeHoldersId) {
        String[] stringArray = page.getResources().getStringArray(R.array.mobile___user_title_entries);
        return SpinnerUtils.getAdapterWithPlaceHolder(page, stringArray, spinnerId, placeHoldersId);
    }

    public static Spinner getLiftSpinner(View page, int spinnerId) {
        String[] stringArray = page.getResources().getStringArray(R.array.mobile___lift_yes_no);
        return SpinnerUtils.getCustomFontSpinner(page, stringArray, spinnerId);
    }

    public static Spinner getHomeTelSpinner(View page, int spinnerId) {
        String[] stringArray = page.getResources().getStringArray(R.array.mobile___user_reg_telephone_prefix);
        return SpinnerUtils.getCustomFontSpinner(page, stringArray, spinnerId);
    }

    public static Spinner getContactUsSubjectSpinner(View page, int spinnerId) {
        String[] contactUsSubjectList = page.getResources().getStringArray(R.array.mobile___contact_us_subject_entries);
        return SpinnerUtils.getCustomFontSpinner(page, contactUsSubjectList, spinnerId);
    }

    public static Spinner getCountrySpinner(View page, String[] namesKey) {
        return SpinnerUtils.getCustomFontSpinner(page, namesKey, R.id.spinner_country);
    }

    public static Spinner getCountrySpinnerWithPlaceholder(View page, String[] namesKey, int placeHoldersId) {
        return SpinnerUtils.getAdapterWithPlaceHolder(page, namesKey, R.id.spinner_country, placeHoldersId);
    }

    /**
     * Returns the array element at the spinner position, or null for a null array or an
     * out-of-range position such as -1 for no selection; context is not read.
     */
    public static String getStringFromCountryName(Context context, int position, String[] namesKey) {
        if (namesKey == null || position < 0 || position >= namesKey.length) {
            return null;
        }

        return namesKey[position];
    }

    /**
     * Same bounds rule as getStringFromCountryName: null unless 0 <= position < namesKey.length.
     */
    public static String getPostalCodeStringFormatFromCountryName(int position, String[] namesKey) {
        if (namesKey == null || position < 0 || position >= namesKey.length) {
            return null;
        }

        return namesKey[position];
    }

    public static Spinner getHomePhoneCodeSpinner(View page, String[] stringArray) {
        return SpinnerUtils.getCustomFontSpinner(page, stringArray, R.id.section_phones_home_tel_prefix);
    }

    public static Spinner getMobilePhoneCodeSpinner(View page, String[] stringArray) {
        return SpinnerUtils.getCustomFontSpinner(page, stringArray, R.id.section_phones_mobile_tel_prefix);
    }

    public static Spinner getLanguageSpinner(View page) {
        String[] stringArray = page.getResources().getStringArray(R.array.mobile___default_supported_languages_title);
        return SpinnerUtils.getCustomFontSpinner(page, stringArray, R.id.spinner_language);
    }

    public static Spinner getFloorSpinner(View parentView) {

        String[] floorArray = parentView.getResources().getStringArray(R.array.mobile__floors);
        return SpinnerUtils.getCustomFontSpinner(parentView, floorArray, R.id.address_edit_floor_spinner);
    }

    /**
     * Refills the floor spinner with a single entry, the floor error text, so the same widget
     * shows the error in place of the floor list.
     */
    public static Spinner getFloorSpinnerIfNoSelection(View parentView) {

        String floorErrorStr = parentView.getResources().getString(R.string.mobile___hd___spinner_floor_error_str);
        String[] floor = {floorErrorStr};
        return SpinnerUtils.getCustomFontSpinner(parentView, floor, R.id.address_edit_floor_spinner);
    }

    /**
     * When the title is optional and the user left the empty-value entry selected, the
     * hyphen-value string is stored in its place. Otherwise the displayed entry is translated to
     * its code through the parallel title arrays.
     */
    public static String getTitleCode(Context context, String modelEntry) {
        String emptyValue = context.getString(R.string.mobile___empty___value);

        if (!DelhaizeModule.isTitleFieldMandatory(context) && emptyValue.equals(modelEntry)) {
            return context.getString(R.string.mobile___title___hypen___value);
        } else {
            return getValueFromEntry(context, modelEntry, R.array.mobile___user_title_entries, R.array.mobile___user_title_values);
        }

    }

    /**
     * Linear search by index over two parallel resource arrays: the first entry equal to entry
     * decides, and its value at the same index is returned; null when nothing matches, including a
     * null entry.
     */
    public static String getValueFromEntry(Context context, String entry, int entriesKey, int valuesKey) {
        String[] entries = context.getResources().getStringArray(entriesKey);
        String[] values = context.getResources().getStringArray(valuesKey);

        for (int i = 0; i < values.length; i++) {
            if (entries[i].equals(entry)) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Looks up the ISO code at the spinner position in the isocode array, which must line up with
     * the language titles array used by getLanguageSpinner; null when the position is out of
     * range.
     */
    public static String getLanguageIso(Context context, int position) {
        String[] languagesNamesIso = context.getResources().getStringArray(R.array.mobile___default_supported_languages_isocode);
        if (position < 0 || position >= languagesNamesIso.length) {
            return null;
        }
        return getLanguageIso(context, languagesNamesIso[position]);
    }

    /**
     * Only the default-locale string is rewritten, to the default language code; any other code is
     * returned unchanged.
     */
    public static String getLanguageIso(Context context, String languageNamesIso) {
        if (context.getString(R.string.default_locale).equals(languageNamesIso)) {
            return context.getString(R.string.default_language_code);
        }
        return languageNamesIso;
    }

    /**
     * Plain concatenation with no padding or validation: "5", "3", "1990" gives "5/3/1990", and
     * three blank selections give "//".
     */
    public static String getDateOfBirthDay(String day, String month, String year) {
        return day + "/" + month + "/" + year;
    }
}
