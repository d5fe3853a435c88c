/*
 * Builds a grid of up to seven day columns of time slots and tracks one selected slot.
 * updateSlotData empties every column, then gives each shown day a date header, a separator and
 * one cell per row, up to the longest day's slot count. Shorter days are padded with disabled
 * blank cells so the rows line up. Cells with availability of at least 1 carry a TimeSlotHolder
 * tag and send taps to onClick, which moves the highlight to the tapped cell and its date header
 * and passes the slot code to the listener. The selection lives in selectedTimeSlot, selectedView
 * and selectedDayView and is cleared on every rebuild.
 */
package com.jalvirix.delhaize.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.BookSlotGridFragment;
import com.jalvirix.delhaize.common.network.api.model.store.DayTimeSlot;
import com.jalvirix.delhaize.common.network.api.model.store.Slot;
import com.jalvirix.delhaize.common.utils.DateUtils;

/**
 * Inflates the Items as necessary.
 * Grid layout can be found in the R.layout.view_book_slot_grid_layout.xml
 */
public class BookSlotGridLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Maximum number of day columns shown; fewer are shown if the slots run out.
     */
    private static final int WEEK_DAYS = 7;
    /**
     * Parallel arrays: columns[i] is the view found for columnResIds[i], seven entries to match
     * WEEK_DAYS.
     */
    private int[] columnResIds;
    private LinearLayout[] columns;

    private BookSlotGridFragment.OnTimeSlotClickListener onTimeSlotClickListener;

    /**
     * Tag on each clickable cell that links its slot data to the date header of its column, so
     * onClick can highlight both.
     */
    static class TimeSlotHolder {
        View daySlotView;
        DayTimeSlot dayTimeSlot;
    }

    private DayTimeSlot selectedTimeSlot;
    /**
     * Result of View.inflate with this layout as the root, which returns this layout itself.
     */
    private View parent;
    private View selectedDayView;
    private View selectedView;

    @SuppressLint("NewApi")
    public BookSlotGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialiseView(context);
    }

    public BookSlotGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialiseView(context);
    }

    public BookSlotGridLayout(Context context) {
        super(context);
        initialiseView(context);
    }

    private void initialiseView(Context context) {
        setBackgroundResource(R.drawable.book_slot_grid_bg);

        parent = View.inflate(context, R.layout.view_book_slot_grid_layout, this);

        columnResIds = new int[]{
                R.id.book_slot_column_1,
                R.id.book_slot_column_2,
                R.id.book_slot_column_3,
                R.id.book_slot_column_4,
                R.id.book_slot_column_5,
                R.id.book_slot_column_6,
                R.id.book_slot_column_7};
        columns = new LinearLayout[columnResIds.length];
        for (int i = 0; i < columnResIds.length; i++) {
            columns[i] = (LinearLayout) parent.findViewById(columnResIds[i]);
        }
    }

    /**
     * Clears the selection before rebuilding so no reference to a removed cell survives. Null
     * arrays leave the grid empty with nothing selected.
     */
    private void updateSlots(Slot[] daySlots, DayTimeSlot[][] timeSlots, String slotCodeSelected) {
        emptyLayouts();
        selectedTimeSlot = null;
        selectedView = null;
        selectedDayView = null;

        if (daySlots == null || timeSlots == null) {
            return;
        }

        // The longest row is measured over every entry of timeSlots, including days beyond the
        // seventh.
        final int longestTimeSlotsLength = getLongestTimeSlotLength(timeSlots);

        // Caps the columns at seven; 10 days gives 7 columns. timeSlots needs at least as many
        // rows as days shown, indexed by the same day.
        final int daysToShow = (daySlots.length > WEEK_DAYS ? WEEK_DAYS : daySlots.length);
        for (int dayIndex = 0; dayIndex < daysToShow; dayIndex++) {
            populateDaySlots(columns[dayIndex], daySlots[dayIndex], timeSlots[dayIndex], longestTimeSlotsLength, slotCodeSelected);
        }
    }

    /**
     * Removes all children each of the {@link #columns} so that new data can be inserted {@link
     * #populateDaySlots(LinearLayout, Slot, DayTimeSlot[], int, String)}
     */
    private void emptyLayouts() {
        for (int i = 0; i < columns.length; i++) {
            columns[i].removeAllViews();
        }
    }

    private void populateDaySlots(LinearLayout parent, Slot daySlot, DayTimeSlot[] timeSlot, int longestTimeSlotsLength, String slotCodeSelected) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        long dateInMillis = DateUtils.toDateMillis(getContext(), daySlot.getDate());
        // The formatted date is split on spaces and needs at least three words. Words A B C become
        // A, a line break, then B C in bold.
        String[] textArray = DateUtils.toFormattedStringWithShortenedDayWithoutYear(getContext(), dateInMillis, getContext().getString(R.string.client_display_server_time_zone)).split(" ");
        String dateText = String.format("%s<br><b>%s %s</b>", textArray[0], textArray[1], textArray[2]);
        TextView daySlotTxt = (TextView) inflater.inflate(R.layout.book_slot_grid_date_item, parent, false);
        daySlotTxt.setText(Html.fromHtml(dateText));
        parent.addView(daySlotTxt);

        int greyColor = getResources().getColor(R.color.grey_light);
        // The medium grey line sits under the date header; light grey lines separate time rows.
        int mediumGreyColor = getResources().getColor(R.color.medium_grey); //used on separators only

        parent.addView(createSeparatorCell(mediumGreyColor));

        for (int position = 0; position < longestTimeSlotsLength; position++) {
            populateTimeSlots(inflater, parent, timeSlot, position, slotCodeSelected, daySlotTxt);
            // Separators go only between rows: a longest length of 4 gives 4 cells and 3 lines.
            if (position < (longestTimeSlotsLength - 1)) {
                parent.addView(createSeparatorCell(greyColor));
            }
        }
    }

    private void populateTimeSlots(LayoutInflater inflater, LinearLayout parent, DayTimeSlot[] slots, int position, String slotCodeSelected, TextView daySlotView) {
        View timeSlotView = inflater.inflate(R.layout.book_slot_grid_time_item, parent, false);
        TextView timeSlotTextView = ((TextView) timeSlotView.findViewById(R.id.time_textview));
        TextView preparationFeeTextView = ((TextView) timeSlotView.findViewById(R.id.preparation_fee_textview));

        // Rows past this day's own slots become blank disabled cells, so every column has the same
        // height.
        if (position < slots.length) {
            DayTimeSlot timeSlot = slots[position];

            // Only the first " - " becomes a newline, putting the start and end times on two
            // lines.
            final String timeRange = timeSlot.getSlotTimeRangeFmt().replaceFirst(" - ", "\n");
            timeSlotTextView.setText(timeRange);

            if (!TextUtils.isEmpty(timeSlot.getLocalisedMessage())) {
                preparationFeeTextView.setText(timeSlot.getLocalisedMessage());
            }

            // Availability bands: below 1 is unavailable, 1 to 4 is limited and 5 or more is
            // default. The last two differ only in background and are both clickable.
            if (timeSlot.getAvailable() < 1) {
                //time slot is UNAVAILABLE

                timeSlotView.setBackgroundResource(R.drawable.book_slot_time_unavailable_selector);

                timeSlotView.setEnabled(false); //disables the touch events
                timeSlotView.setClickable(false); //does not propagate touch events for this view
                timeSlotTextView.setVisibility(INVISIBLE);
                preparationFeeTextView.setVisibility(INVISIBLE);

            } else if (timeSlot.getAvailable() >= 1 && timeSlot.getAvailable() < 5) {
                //set limited time slot background
                timeSlotView.setBackgroundResource(R.drawable.book_slot_time_limited_selector_background);
                timeSlotView.setEnabled(true);

                TimeSlotHolder holder = new TimeSlotHolder();
                holder.daySlotView = daySlotView;
                holder.dayTimeSlot = timeSlot;
                timeSlotView.setTag(holder);
                timeSlotView.setOnClickListener(this);

            } else {
                //time slot AVAILABLE.
                timeSlotView.setBackgroundResource(R.drawable.book_slot_time_default_selector_background);
                timeSlotView.setEnabled(true);

                TimeSlotHolder holder = new TimeSlotHolder();
                holder.daySlotView = daySlotView;
                holder.dayTimeSlot = timeSlot;
                timeSlotView.setTag(holder);
                timeSlotView.setOnClickListener(this);
            }

            // Only an available matching slot is selected, since the tag read below is set only for
            // those.
            if (slotCodeSelected != null && timeSlot.getAvailable() >= 1 && timeSlot.getSlotCode().equals(slotCodeSelected)) {
                selectedTimeSlot = timeSlot;
                selectedView = timeSlotView;
                timeSlotView.setSelected(true);

                // The tag is always present here, because the availability of at least 1 tested
                // above matches the branches that set it.
                TimeSlotHolder holder = (TimeSlotHolder) timeSlotView.getTag();
                selectedDayView = holder.daySlotView;
                selectedDayView.setSelected(true);
            }

        } else {
            //time slot is UNAVAILABLE
            timeSlotView.setBackgroundResource(R.drawable.book_slot_time_unavailable_selector);

            timeSlotView.setEnabled(false); //disables the touch events
            timeSlotView.setClickable(false); //does not propagate touch events for this view
            timeSlotTextView.setVisibility(INVISIBLE);
            preparationFeeTextView.setVisibility(INVISIBLE);
        }
        parent.addView(timeSlotView);
    }

    private View createSeparatorCell(int color) {
        View separatorCell = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bookslot_grid_separator_height));
        separatorCell.setLayoutParams(layoutParams);
        separatorCell.setBackgroundColor(color);
        return separatorCell;
    }

    /**
     * Each row of timeSlots must be non-null; an empty outer array gives 0 rows.
     */
    private int getLongestTimeSlotLength(DayTimeSlot[][] timeSlots) {
        int longest = 0;
        for (int i = 0; i < timeSlots.length; i++) {
            if (timeSlots[i].length > longest) {
                longest = timeSlots[i].length;
            }
        }
        return longest;
    }

    /**
     * Rebuilds the cells, redraws, then applies the app font to the parent, so the newly inflated
     * cells get it too.
     */
    public void updateSlotData(Slot[] daySlots, DayTimeSlot[][] timeSlots, String slotCodeSeleted) {
        updateSlots(daySlots, timeSlots, slotCodeSeleted);
        invalidate();
        ((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().setFont(parent);
    }

    /**
     * Null until a slot is tapped or a rebuild finds a matching available slot code.
     */
    public DayTimeSlot getSelectedTimeSlot() {
        return selectedTimeSlot;
    }

    public void setOnTimeSlotClickListener(BookSlotGridFragment.OnTimeSlotClickListener onTimeSlotClickListener) {
        this.onTimeSlotClickListener = onTimeSlotClickListener;
    }

    /**
     * Only cells tagged with a TimeSlotHolder get this listener. The old cell and header are
     * deselected first, so just one cell and one header stay highlighted.
     */
    @Override
    public void onClick(View v) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        if (selectedDayView != null) {
            selectedDayView.setSelected(false);
        }

        TimeSlotHolder holder = (TimeSlotHolder) v.getTag();
        selectedTimeSlot = holder.dayTimeSlot;
        selectedDayView = holder.daySlotView;

        selectedView = v;
        selectedView.setSelected(true);
        selectedDayView.setSelected(true);

        if (onTimeSlotClickListener != null) {
            onTimeSlotClickListener.onTimeSlotClicked(selectedTimeSlot.getSlotCode());
        }
    }
}
