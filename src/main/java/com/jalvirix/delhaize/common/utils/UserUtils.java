/*
 * Checks a date of birth entered as separate day, month and year strings, and returns a localized
 * error message, or null when the date is acceptable. The full check runs when the module marks
 * the date as mandatory or when all three parts are filled. Otherwise all-empty input passes and
 * partial input fails. A filled date must pass the shared validity check and give an age of at
 * least 18.
 */
package com.jalvirix.delhaize.common.utils;

import android.content.Context;

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UserUtils {
    public static String getDateOfBirthErrorMessage(Context context, String day, String month, String year) {
        String errorMessage = null;

        // The three strings must not be null, since isEmpty is called on each one.
        if (DelhaizeModule.isDateOfBirthMandatory(context) || (!day.isEmpty() && !month.isEmpty() && !year.isEmpty())) {
            if (day.isEmpty() || month.isEmpty() || year.isEmpty()) {
                errorMessage = context.getString(R.string.mobile___register___dateofbirth___invalid);
            } else {
                final boolean isInvalidDate;
                final Calendar today;
                final Calendar theDateOfBirth;

                // The parts are joined in day/month/year order, so "5", "3" and "2001" become
                // "5/3/2001".
                isInvalidDate = !Utils.isValidDate(String.format("%1$s/%2$s/%3$s", day, month, year));

                if (isInvalidDate) {
                    errorMessage = context.getString(R.string.mobile___register___dateofbirth___invalid);
                } else {
                    today = GregorianCalendar.getInstance();
                    // Calendar months are zero-based, so month "3" becomes index 2.
                    theDateOfBirth = new GregorianCalendar(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
                    theDateOfBirth.setLenient(false);

                    // A person born on day 10 of month 6, checked on day 9 of month 6 in the year
                    // they turn 18, starts at 18 here and drops to 17 below.
                    int age = today.get(Calendar.YEAR) - theDateOfBirth.get(Calendar.YEAR);
                    // birthday not reached yet this year
                    if (today.get(Calendar.MONTH) < theDateOfBirth.get(Calendar.MONTH)
                            || (today.get(Calendar.MONTH) == theDateOfBirth.get(Calendar.MONTH)
                            && today.get(Calendar.DAY_OF_MONTH) < theDateOfBirth.get(Calendar.DAY_OF_MONTH))){
                        age--;
                    }

                    // An age of exactly 18 passes and leaves the message null.
                    if (age < 18) {
                        errorMessage = context.getString(R.string.mobile___register___dateofbirth___lessthan18);
                    }
                }
            }
        } else if (day.isEmpty() && month.isEmpty() && year.isEmpty()) {
            // perfect, nothing to check
        } else {
            errorMessage = context.getString(R.string.mobile___register___dateofbirth___invalid);
        }

        return errorMessage;
    }
}
