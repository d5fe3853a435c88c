/*
 * Two click callbacks: booking a slot, and changing the time, which carries time and date strings.
 */
package com.jalvirix.delhaize.common.listeners;

public interface ChangeDateActionListener {
    void onBookSlotClicked();
    void onChangeTimeClicked(String time, String date);
}
