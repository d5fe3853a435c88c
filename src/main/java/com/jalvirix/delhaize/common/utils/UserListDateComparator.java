/*
 * Orders user lists newest first by parsing each list's modified time with a shared formatter that
 * uses the English locale.
 */
package com.jalvirix.delhaize.common.utils;

import com.jalvirix.delhaize.common.network.api.model.user.UserList;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class UserListDateComparator implements Comparator<UserList> {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public int compare(UserList o1, UserList o2) {
        int result=0;
        Date date1 = parseTime(o1);
        Date date2 = parseTime(o2);
        if (date1 != null && date2 != null) {
            // The arguments are swapped so that a later time compared with an earlier one gives a
            // negative value and is placed first.
            result = date2.compareTo(date1);
        } else if (date1 != null || date2 != null) {
            // When neither time parses, the result stays 0 and the two lists count as equal.
            result = date1 == null ? 1 : -1;
        }

        // A time that fails to parse sorts after every parsed time.
        return result;
    }

    private static Date parseTime(UserList list) {
        try{
            // Any exception from reading or parsing the time gives null instead of escaping the
            // comparator.
            return dateFormat.parse(list.getModifiedTime());
        }catch (Exception e){
            return null;
        }
    }



}
