package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.store.GroceryOpeningList;
import com.jalvirix.delhaize.common.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a store's weekly opening hours as table rows: one row per day, plus a second row for a day
 * with two opening periods. It holds at most seven days.
 */
public class OpeningHoursView extends LinearLayout {
    /**
     * Total number of days in one week
     */
    public final static int TOTAL_DAYS_IN_WEEK = 7;
    @ColorInt
    int recColor;
    @ColorInt
    int greyColor;
    @ColorInt
    int blackColor;
    private static final String TEMPLATE_DATE = "EEE";
    /**
     * Placed between the open and close times, so a row reads open time, " - ", close time.
     */
    private static final String SEPARATOR = " - ";
    SimpleDateFormat dateFormat;
    private TableLayout scheduleTable;
    private TextView openingHoursTitle;
    private boolean showingShortDays;

    /**
     * Basic constructor
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public OpeningHoursView(Context context) {
        super(context);
        initialiseView(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme and
     * the given AttributeSet.
     * <p>
     * * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public OpeningHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialiseView(context);
    }


    /**
     * Method to be used to initialise this custom view.
     */
    private void initialiseView(final Context context) {
        final View view = inflate(context, R.layout.view_stores_opening_hours, this);
        openingHoursTitle = (TextView) view.findViewById(R.id.store_map_info_pop_up_opening_hours_title);
        scheduleTable = (TableLayout) view.findViewById(R.id.store_map_info_pop_up_opening_hours_schedule_table);
        recColor = ContextCompat.getColor(getContext(), R.color.opening_hours_highlight_red_color);
        greyColor = ContextCompat.getColor(getContext(), R.color.card_dark_grey);
        blackColor = ContextCompat.getColor(getContext(), R.color.black_text);

    }

    /**
     * The title is a string resource id. The table is filled after the title is shown.
     */
    public void populateOpeningHoursAndTitle(GroceryOpeningList[] groceryList,
                                             boolean showingShortDays, int title) {
        reset();
        openingHoursTitle.setText(getResources().getString(title));
        openingHoursTitle.setVisibility(View.VISIBLE);
        populateOpeningHours(groceryList, showingShortDays);
    }

    /**
     * Populate a table to represent the opening and closing times of each day.
     *
     * @param groceryList      A grocery opening list collection representing the opening and closing time
     *                         for each day.
     * @param showingShortDays if {@code true}, the week days are shown in their short form.
     */
    public void populateOpeningHours(GroceryOpeningList[] groceryList,
                                     boolean showingShortDays) {
        // Stored before any row is built, because getWeekDay reads this field for every day.
        this.showingShortDays = showingShortDays;

        // Clears earlier rows so that repeated calls replace the table instead of adding to it.
        reset();

        // Stops at whichever is shorter, seven entries or the array length, so extra entries are
        // ignored. Null entries add no row, so the table can have fewer than seven days. An empty
        // array leaves the table empty.
        for (int groceryOpeningPosition = 0; groceryOpeningPosition < TOTAL_DAYS_IN_WEEK
                && groceryOpeningPosition < groceryList.length; groceryOpeningPosition++) {
            GroceryOpeningList groceryOpeningList = groceryList[groceryOpeningPosition];
            if (groceryOpeningList != null) {
                if (groceryOpeningList.isClosed()) {
                    populateClosedDay(groceryOpeningList);
                } else {
                    populateOpenedDay(groceryOpeningList);
                }
            }
        }
    }

    /**
     * Removes the rows without requesting a layout pass itself. The addView calls made while
     * repopulating request one.
     */
    public void reset() {
        if (scheduleTable.getChildCount() > 0) {
            scheduleTable.removeAllViewsInLayout();
        }
    }

    /**
     * Populate a table row to show an open day.
     *
     * @param groceryOpeningList The grocery opening list with opening and closing information
     */
    private void populateOpenedDay(GroceryOpeningList groceryOpeningList) {
        final int labelColour;
        // A highlighted day draws every label in its row in the highlight colour. Otherwise open
        // days use black and closed days use grey.
        if (groceryOpeningList.isDayHighlight()) {
            labelColour = recColor;
        } else {
            labelColour = blackColor;
        }
        String weekDay = getWeekDay(groceryOpeningList.getOpeningTime());
        String openTime = DateUtils.toFormattedTimeString(getContext(), groceryOpeningList.getOpeningTime(),
                getResources().getString(R.string.client_display_server_time_zone));
        String closeTime = DateUtils.toFormattedTimeString(getContext(), groceryOpeningList.getClosingTime(),
                getResources().getString(R.string.client_display_server_time_zone));
        TableRow openedDayRow = buildOpenDayRow(weekDay, openTime, closeTime, labelColour);
        scheduleTable.addView(openedDayRow);

        // for the case when this grocery has two opening time we should populate two lines
        if (groceryOpeningList.getClosingTime2() != null && groceryOpeningList.getOpeningTime2() != null) {
            String openTime2 = DateUtils.toFormattedTimeString(getContext(), groceryOpeningList.getOpeningTime2(),
                    getResources().getString(R.string.client_display_server_time_zone));
            String closeTime2 = DateUtils.toFormattedTimeString(getContext(), groceryOpeningList.getClosingTime2(),
                    getResources().getString(R.string.client_display_server_time_zone));
            TableRow secondOpeninngTimeRow = buildOpenDayRow("", openTime2, closeTime2, labelColour);
            scheduleTable.addView(secondOpeninngTimeRow);
        }
    }

    /**
     * Populate a table row to represent a closed day in the timetable
     *
     * @param groceryOpeningList The grocery opening list with opening and closing information
     */
    private void populateClosedDay(GroceryOpeningList groceryOpeningList) {
        final int labelColour;
        if (groceryOpeningList.isDayHighlight()) {
            labelColour = recColor;
        } else {
            labelColour = greyColor;
        }
        String closedText = getResources().getString(R.string.mobile___storedetails___table___opening___closed);
        // The day label of a closed day is also taken from its opening time, so that field must
        // hold a parseable date even when the store is closed.
        String weekDay = getWeekDay(groceryOpeningList.getOpeningTime());
        TableRow closedDayRow = buildCloseDayRow(weekDay, closedText, labelColour);
        scheduleTable.addView(closedDayRow);
    }

    /**
     * The long form is formatted by DateUtils in the server display time zone. The short form uses
     * the "EEE" pattern with the device locale and the device default time zone, for example "Mon"
     * in an English locale.
     */
    private String getWeekDay(String date) {
        long dateMillis = DateUtils.toDateMillis(getContext(), date);
        String weekDay;
        if (!showingShortDays) {
            weekDay = DateUtils.toFormattedStringWithDayWithoutYear(getContext(), dateMillis,
                    getResources().getString(R.string.client_display_server_time_zone));
        } else {
            Date tDate = new Date(dateMillis);
            dateFormat = new SimpleDateFormat(TEMPLATE_DATE, Locale.getDefault());
            weekDay = dateFormat.format(tDate);
        }
        return weekDay;
    }

    /**
     * Method to build the row for an open weekday in the timetable.
     * <p>
     * Sets colour as necessary.
     *
     * @param weekDay       The weekDay for this row.
     * @param openInTime    The open time for this row.
     * @param openOutTime   The close time for this row.
     * @param openedDayText The colour to use for the labels.
     * @return A row to represent an open weekday in a timetable.
     */
    private TableRow buildOpenDayRow(String weekDay, String openInTime, String openOutTime, @ColorInt int openedDayText) {
        //noinspection ConstantConditions
        TableRow openedDayRow = (TableRow) inflate(getContext(), R.layout.table_row_closed_stores_opening_hours,
                null);
        TextView openedDay = (TextView) openedDayRow.findViewById(R.id.store_map_info_pop_up_opening_hours_week_day);
        openedDay.setText(weekDay);
        openedDay.setTextColor(openedDayText);

        TextView openedInTimeTextView = (TextView) openedDayRow.findViewById(R.id.store_map_info_pop_up_opening_hours_from);
        openedInTimeTextView.setText(openInTime);
        openedInTimeTextView.setTextColor(openedDayText);

        TextView openingHoursSeparator = (TextView) openedDayRow.findViewById(R.id.store_map_info_pop_up_opening_hours_separator);
        openingHoursSeparator.setText(SEPARATOR);
        openingHoursSeparator.setTextColor(openedDayText);

        TextView openedToTimeTextView = (TextView) openedDayRow.findViewById(R.id.store_map_info_pop_up_opening_hours_to);
        openedToTimeTextView.setText(openOutTime);
        openedToTimeTextView.setTextColor(openedDayText);

        return openedDayRow;
    }

    /**
     * Method to build the row for a closed weekday in the timetable.
     * <p>
     * Sets colour as necessary.
     *
     * @param weekDay      The weekDay for this row. Eg: MON
     * @param closedText   The close text.
     * @param closeDayText The text colour for the week day and the close text
     * @return A row to represent a closed weekday in a timetable.
     */
    private TableRow buildCloseDayRow(String weekDay, String closedText, @ColorInt int closeDayText) {
        TableRow closeDayRow = (TableRow) inflate(getContext(), R.layout.table_row_opened_stores_opening_hours,
                null);

        TextView closeDay = (TextView) closeDayRow.findViewById(R.id.week_day);
        closeDay.setText(weekDay);
        closeDay.setTextColor(closeDayText);


        TextView closedDayText = (TextView) closeDayRow.findViewById(R.id.close_label);
        closedDayText.setText(closedText);
        closedDayText.setTextColor(closeDayText);

        return closeDayRow;
    }
}
