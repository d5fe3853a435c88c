package com.jalvirix.delhaize.common.utils;

import com.jalvirix.delhaize.common.network.api.model.user.UserList;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders lists by modified time, newest first.
 */
public class UserListDateComparator implements Comparator<UserList> {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public int compare(UserList o1, UserList o2) {
        int result=0;
        try{
            Date date1 = dateFormat.parse(o1.getModifiedTime());
            Date date2 = dateFormat.parse(o2.getModifiedTime());
            // The reversed operands give descending order.
            result = date2.compareTo(date1);
        }catch (Exception e){

        }

        // If either time fails to parse, the pair counts as equal.
        return result;
    }



}
