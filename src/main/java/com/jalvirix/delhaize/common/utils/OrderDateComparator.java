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
        Date lhsDate = parseSlotStart(lhs);
        Date rhsDate = parseSlotStart(rhs);
        if (lhsDate == null || rhsDate == null) {
            // If any slot field is missing or fails to parse, that order sorts after every order
            // with a valid slot; two such orders count as equal.
            return lhsDate == null ? (rhsDate == null ? 0 : 1) : -1;
        }
        if (ascending) {
            result = lhsDate.compareTo(rhsDate);
        } else {
            result = rhsDate.compareTo(lhsDate);
        }
        return result;
    }

    private Date parseSlotStart(Order order) {
        try {
            // A time range such as "10:00 - 12:00" contributes "10:00", so slots on the same day
            // are ordered by start time.
            return dateFormat.parse(order.getGrocerySlot().getDateFmt() + " " + getTime(order.getGrocerySlot().getSlotTimeRangeFmt()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the text before the first space; a range without a space makes substring throw,
     * which parseSlotStart turns into null.
     */
    private String getTime(String slotTimeRangeFmt) {
        String time = slotTimeRangeFmt.substring(0, slotTimeRangeFmt.indexOf(" "));
        return time;
    }
}
