/*
 * Keeps an in-memory list of the user's reminders and mirrors changes into the database through
 * DatabaseModel on background tasks. Adds and removes change the list at once and then write the
 * database. Updates only write the database, and clearAllReminders only empties the list.
 * getAllUserReminders reads the database, replaces the list when done and posts
 * GetRemindersFromDiskCompleteEvent.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.network.api.model.user.Reminder;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.reminders.GetRemindersFromDiskCompleteEvent;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reminder Model managing in memory caching and database access for
 * user reminders
 */
public class ReminderModel extends Model {

    /**
     * Static, so every instance shares it. It is reassigned by each constructor call and by
     * GetAllUserRemindersFromDiskTask, so a reference taken earlier from getReminderList may stop
     * being the current list.
     */
    private static List<Reminder> reminderList;

    public ReminderModel(Context context) {
        super(context);
        reminderList = new ArrayList<Reminder>();
    }

    @Override
    public void setApiModelData(String apiModelKey, Object apiModelData) {

    }

    public void getAllUserReminders() {
        GetAllUserRemindersFromDiskTask getAllUserRemindersFromDiskTask = new GetAllUserRemindersFromDiskTask(getContext(), this);
        getAllUserRemindersFromDiskTask.executeTask();
    }

    /**
     * Returns the live list, not a copy. Changes made through it alter the model's state without
     * touching the database.
     */
    public List<Reminder> getReminderList() {
        return reminderList;
    }

    public void addUserReminder(Reminder reminder) {
        // A null reminder is ignored. Otherwise the in-memory list changes before the database
        // write starts, so the reminder shows at once.
        if(reminder != null){
            getReminderList().add(reminder);
            AddReminderTask addReminderTask = new AddReminderTask(getContext(), reminder);
            addReminderTask.executeTask();
        }
    }

    public void removeReminder(Reminder reminder) {
        List<Reminder> reminderList = new ArrayList<Reminder>();
        reminderList.add(reminder);
        removeReminder(reminderList);
    }

    public void removeReminder(List<Reminder> reminderList) {
        for (Reminder userReminder : reminderList) {
            // The guard and remove drop one equal entry per given reminder. Reminders not held in
            // memory are still passed to the database task.
            if (getReminderList().contains(userReminder)) {
                getReminderList().remove(userReminder);
            }
        }
        RemoveUserReminderListTask removeUserReminderListTask = new RemoveUserReminderListTask(getContext(), reminderList);
        removeUserReminderListTask.executeTask();
    }

    public void updateUserReminder(Reminder reminder) {
        List<Reminder> reminderList = new ArrayList<Reminder>();
        reminderList.add(reminder);
        updateUserReminder(reminderList);
    }

    public void updateUserReminder(List<Reminder> reminderList) {
        // Only the database is written; the in-memory list is left as it is.
        UpdateUserReminderTask updateUserReminderTask = new UpdateUserReminderTask(getContext(), reminderList);
        updateUserReminderTask.executeTask();

    }

    public void clearAllReminders() {
        // Empties the in-memory list only. Stored reminders stay and return on the next
        // getAllUserReminders.
        reminderList.clear();
    }

    //--------------------------------------------------------------------------
    // ASYNC TASKS
    //--------------------------------------------------------------------------

    private static class AddReminderTask extends MultiThreadAsyncTask<Void, Void, Void> {

        Context context;
        Reminder reminder;

        public AddReminderTask(Context context, Reminder reminder) {
            this.context = context;
            this.reminder = reminder;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DatabaseModel dbModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
            dbModel.addUserReminder(reminder);
            return null;
        }
    }

    private static class RemoveUserReminderListTask extends MultiThreadAsyncTask<Void, Void, Void> {

        Context context;
        List<Reminder> reminders;

        public RemoveUserReminderListTask(Context context, List<Reminder> reminders) {
            this.context = context;
            this.reminders = reminders;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // An empty list skips the database lookup and call entirely.
            if(!reminders.isEmpty()){
                DatabaseModel dbModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
                dbModel.removeReminder(reminders);
            }

            return null;
        }
    }

    private static class UpdateUserReminderTask extends MultiThreadAsyncTask<Void, Void, Void> {

        Context context;
        List<Reminder> reminders;

        public UpdateUserReminderTask(Context context, List<Reminder> reminders) {
            this.context = context;
            this.reminders = reminders;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DatabaseModel dbModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
            dbModel.updateReminders(reminders);
            return null;
        }
    }

    private static class GetAllUserRemindersFromDiskTask extends MultiThreadAsyncTask<Void, Void, List<Reminder>> {

        Context context;
        ReminderModel model;

        public GetAllUserRemindersFromDiskTask(Context context,  ReminderModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        protected List<Reminder> doInBackground(Void... params) {
            DatabaseModel dbModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
            List<Reminder> reminders = dbModel.getAllReminders();

            return reminders;
        }

        @Override
        protected void onPostExecute(List<Reminder> reminders) {
            // Replaces the shared list instead of merging, so afterwards it holds exactly what the
            // database read returned, and that same list is sent in the event.
            reminderList = reminders;
            BusProvider.getInstance().post(new GetRemindersFromDiskCompleteEvent(reminders));
        }
    }
}
