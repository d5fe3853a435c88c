/*
 * Orders UserList objects by modification time, newest first, parsing each list's modified-time
 * string through DateUtils with the stored Context. Null lists go to the end, while non-null lists
 * whose date parses to null go to the front.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.content.Context;

import com.jalvirix.delhaize.common.utils.DateUtils;

import java.util.Comparator;
import java.util.Date;

public class SortByDateComparator implements Comparator<UserList> {
    private Context context;
    private static final int NEGATIVE = -1;
    private static final int NEUTRAL = 0;
    private static final int POSITIVE = 1;

    public SortByDateComparator(Context context) {
        this.context = context;
    }
    /**
     * Example: if lhs parses to a later date than rhs, rDate.compareTo(lDate) is negative and lhs
     * sorts first; two null lists, or two lists whose dates both parse to null, compare as equal.
     */
    @Override
    public int compare(UserList lhs, UserList rhs) {

        int result = NEUTRAL;

        if (lhs == null) {
            if (rhs != null)
                result = POSITIVE;
        } else if (rhs == null) {
            result = NEGATIVE;
        } else {
            final Date lDate = DateUtils.fromFormattedString(context, lhs.getModifiedTime());
            final Date rDate = DateUtils.fromFormattedString(context, rhs.getModifiedTime());

            if (lDate == null) {
                if (rDate != null)
                    result = NEGATIVE;
            } else if (rDate == null) {
                result = POSITIVE;
            } else {
                // The arguments are swapped relative to natural date order so that later dates
                // come first.
                result = rDate.compareTo(lDate);
            }

        }

        return result;
    }
}
