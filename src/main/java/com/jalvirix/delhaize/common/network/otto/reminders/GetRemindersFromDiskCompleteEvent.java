/*
 * Holds a final reference to a Reminder list; the list itself is not copied, so changes made
 * through getReminders reach every holder of it.
 */
package com.jalvirix.delhaize.common.network.otto.reminders;

import com.jalvirix.delhaize.common.network.api.model.user.Reminder;

import java.util.List;

public class GetRemindersFromDiskCompleteEvent {
    private final List<Reminder> reminders;

    public GetRemindersFromDiskCompleteEvent(List<Reminder> reminders) {
        this.reminders = reminders;
    }

    public List<Reminder> getReminders() {
        return reminders;
    }
}
