package com.jalvirix.delhaize.common.utils;

import com.jalvirix.delhaize.common.network.api.model.user.Order;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders by grocery slot start: the slot date plus the first token of its time range, parsed
 * together as "dd/MM/yyyy HH:mm".
 */
public class OrderDateComparator implements Comparator<Order> {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
    private boolean ascending;

    public OrderDateComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Order lhs, Order rhs) {
        int result = 0;
        try {
            // A time range such as "10:00 - 12:00" contributes "10:00", so slots on the same day
            // are ordered by start time.
            String lhsDateStr = lhs.getGrocerySlot().getDateFmt() + " " + getTime(lhs.getGrocerySlot().getSlotTimeRangeFmt());
            String rhsDateStr = rhs.getGrocerySlot().getDateFmt() + " " + getTime(rhs.getGrocerySlot().getSlotTimeRangeFmt());
            Date lhsDate = dateFormat.parse(lhsDateStr);
            Date rhsDate = dateFormat.parse(rhsDateStr);
            if (ascending) {
                result = lhsDate.compareTo(rhsDate);
            } else {
                result = rhsDate.compareTo(lhsDate);
            }
        } catch (Exception e) {

        }
        // If any slot field is missing or fails to parse, result stays 0 and the two orders count
        // as equal.
        return result;
    }

    /**
     * Returns the text before the first space; a range without a space makes substring throw,
     * which compare turns into 0.
     */
    private String getTime(String slotTimeRangeFmt) {
        String time = slotTimeRangeFmt.substring(0, slotTimeRangeFmt.indexOf(" "));
        return time;
    }
}
