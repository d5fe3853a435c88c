package com.jalvirix.delhaize.common.hd.model;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.hd.network.AddressBookRequest;
import com.jalvirix.delhaize.common.hd.network.DeliverySlotsRequest;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.model.PostcodeValidationItem;
import com.jalvirix.delhaize.common.hd.network.otto.GetAddressBookItemCompleteEvent;
import com.jalvirix.delhaize.common.hd.network.otto.GetAddressBookItemsCompleteEvent;
import com.jalvirix.delhaize.common.hd.tasks.ChangeDefaultAddressTask;
import com.jalvirix.delhaize.common.hd.tasks.GetDeliverySlotsTask;
import com.jalvirix.delhaize.common.hd.tasks.PostcodeValidationTask;
import com.jalvirix.delhaize.common.hd.tasks.RemoveAddressTask;
import com.jalvirix.delhaize.common.hd.tasks.RetrieveAddressesTask;
import com.jalvirix.delhaize.common.hd.tasks.SaveAddressTask;
import com.jalvirix.delhaize.common.hd.tasks.UpdateAddressTask;
import com.jalvirix.delhaize.common.hd.validations.PostcodeValidation;
import com.jalvirix.delhaize.common.hd.validations.RegionPostcodeValidation;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.Model;
import com.jalvirix.delhaize.common.network.api.model.store.Slots;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.user.LogoutCompleteEvent;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.web.WebRequestManager;
import com.squareup.otto.Subscribe;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Model for the home-delivery address book. Methods returning a value block on network or database
 * work, and every failure comes back as null or false.
 */
public class AddressBookModel extends Model {
    public AddressBookModel(Context context) {
        super(context);
    }

    /**
     * No API data is kept in this model, so values passed here are discarded.
     */
    @Override
    public void setApiModelData(String key, Object value) {

    }

    /**
     * retrieveAddressBookItem
     *
     * @param addressBookItemId must be the id of the address book item to retrieve
     *                          <p/>
     *                          Retrieves the address book item with addressbookItemId
     */
    public void retrieveAddressBookItem(String addressBookItemId) {
        // The read runs in a background task, and the result arrives as a
        // GetAddressBookItemCompleteEvent on the bus rather than being returned.
        GetAddressBookItemFromDBTask getAddressBookItemFromDBTask = new GetAddressBookItemFromDBTask(getContext(), addressBookItemId);
        getAddressBookItemFromDBTask.executeTask();
    }

    /**
     * retrieveAddressBookItemsFromDB
     * <p/>
     * Reads from the db all the address book items
     */
    public void retrieveAddressBookItemsFromDB() {
        // The result arrives as a GetAddressBookItemsCompleteEvent on the bus, and its array may
        // be null.
        GetAddressBookItemsFromDBTask getAddressBookItemsFromDBTask = new AddressBookModel.GetAddressBookItemsFromDBTask();
        getAddressBookItemsFromDBTask.executeTask();
    }

    /**
     * This blocks on the network. It returns null for a non-200 status, a missing body or an
     * unparsable body, because the ErrorResponse is mapped to null.
     */
    public Slots getDeliverySlots(String postCode) {
        DeliverySlotsRequest slotsRequest = new DeliverySlotsRequest();
        Object data = slotsRequest.getDeliverySlotsRequest(getContext(), postCode);
        return (data != null && data instanceof Slots) ? (Slots) data : null;
    }


    /**
     * This is a fire-and-forget thread that posts no event when done, so a read started right
     * after it may not yet see the item.
     */
    public void saveAddressBookItemDB(AddressBookItem addressBookItem) {
        SaveAddressBookItemDBTask saveAddressBookItemDBTask = new SaveAddressBookItemDBTask(getContext(), addressBookItem);
        saveAddressBookItemDBTask.start();
    }

    /**
     * saveAddressBookItem
     *
     * @param addressBookItem item for which to create the object on server
     *                        start the thread for the creation of the new address
     */
    public void saveAddressBookItem(AddressBookItem addressBookItem) {
        // The outcome is reported by the task, not returned here. The same holds for update,
        // make-default and remove below.
        SaveAddressTask saveAddressTask = new SaveAddressTask(getContext(), addressBookItem);
        saveAddressTask.performAsyncronous();
    }

    /**
     * updateAddressBookItem
     *
     * @param addressBookItem item for which to update the object on server
     *                        start the thread for the update of the address
     */
    public void updateAddressBookItem(AddressBookItem addressBookItem) {
        UpdateAddressTask updateAddressTask = new UpdateAddressTask(getContext(), addressBookItem);
        updateAddressTask.performAsyncronous();
    }

    /**
     * makeTheAddressDefault
     *
     * @param addressUid uid of the address book item to make default
     *                   start the thread for changing the default address
     */
    public void makeTheAddressDefault(String addressUid) {
        ChangeDefaultAddressTask changeDefaultAddressTask = new ChangeDefaultAddressTask(getContext(), addressUid);
        changeDefaultAddressTask.performAsyncronous();
    }

    /**
     * removeAddressBookItem
     *
     * @param addressBookItem item that have to be removed
     *                        start the thread for the deletion of the address
     */
    public void removeAddressBookItem(AddressBookItem addressBookItem) {
        RemoveAddressTask removeAddressTask = new RemoveAddressTask(getContext(), addressBookItem);
        removeAddressTask.performAsyncronous();
    }

    /**
     * getAddressesFromServer
     *
     * @return the list of the addressbook items retrieved from server if present
     */
    public AddressBookItem[] getAddressesFromServer() {
        // This blocks on a network call and must run on a worker thread, which is why the thread
        // check comes first.
        Utils.checkWorkerThread();

        AddressBookRequest loginRequest = new AddressBookRequest(getContext());
        Object data = loginRequest.getAddressBookItems();

        // Null covers every failure: a non-200 status, an empty body or a parse failure.
        if (data != null && data instanceof AddressBookItem[]) {
            return (AddressBookItem[]) data;
        }
        return null;
    }

    /**
     * removeAddressFromServer
     *
     * @param addressBookItem item that have to be removed from server
     * @return true if the delete has been with success
     */
    public boolean removeAddressFromServer(AddressBookItem addressBookItem) {
        Utils.checkWorkerThread();

        AddressBookRequest addressBookRequest = new AddressBookRequest(getContext());

        Object data = addressBookRequest.removeAddressBookItem(addressBookItem);

        // Anything other than a Boolean, such as an ErrorResponse, reads as false.
        if (data != null && data instanceof Boolean) {
            return (Boolean) data;
        }

        return false;
    }

    /**
     * getAddressBookItemsFromDB
     *
     * @return the list of the address book items read from db if present
     */
    public AddressBookItem[] getAddressBookItemsFromDB() {
        Utils.checkWorkerThread();
        // The database model is looked up in the application's model registry on each call.
        BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) getContext().getApplicationContext();
        DatabaseModel databaseModel = (DatabaseModel) delhaizeApplication.getModel(DatabaseModel.class);
        return databaseModel.getAddressBookItems();
    }

    /**
     * getAddressBookItemFromDB
     *
     * @param addressBookItemId must be the id of the address book item to search for
     * @return the address book item found in the database
     */
    public AddressBookItem getAddressBookItemFromDB(String addressBookItemId) {
        Utils.checkWorkerThread();
        BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) getContext().getApplicationContext();
        DatabaseModel databaseModel = (DatabaseModel) delhaizeApplication.getModel(DatabaseModel.class);

        return databaseModel.getAddressBookItem(addressBookItemId);
    }

    /**
     * saveAddressBookItemFromServer
     *
     * @param addressBookItem address book item to create on server
     * @return the new (list of*) address book item/s reloaded from server
     */
    public AddressBookItem[] saveAddressBookItemFromServer(AddressBookItem addressBookItem) {
        Utils.checkWorkerThread();

        AddressBookRequest addressBookRequest = new AddressBookRequest(getContext());
        // The server answers a creation with the whole reloaded list, not only the new item.
        Object data = addressBookRequest.createAddressBookItem(addressBookItem);

        if (data != null && data instanceof AddressBookItem[]) {
            return (AddressBookItem[]) data;
        }

        return null;
    }

    /**
     * updateAddressBookItemFromServer
     *
     * @param addressBookItem address book item to update on server
     * @return true if the update has been with success
     */
    public boolean updateAddressBookItemFromServer(AddressBookItem addressBookItem) {
        Utils.checkWorkerThread();

        AddressBookRequest addressBookRequest = new AddressBookRequest(getContext());
        Object data = addressBookRequest.updateAddressBookItem(addressBookItem);

        if (data != null && data instanceof Boolean) {
            return (Boolean) data;
        }

        return false;

    }

    /**
     * makeAddressDefault
     *
     * @param addressUid addressUid address book item uid to make default
     *                   request the server api to make the selected address default
     */
    public boolean makeAddressDefault(String addressUid) {
        Utils.checkWorkerThread();

        AddressBookRequest addressBookRequest = new AddressBookRequest(getContext());
        Object data = addressBookRequest.makeAddressAsDefault(addressUid);

        // instanceof is already false for null, so no null check is needed.
        if (data instanceof Boolean) {
            boolean result = (Boolean) data;
            // Product data in the database is cleared only after the server confirmed the change,
            // and only when the module shows the limited-assortment icon.
            if (result && DelhaizeModule.showLimitedAssortmentIcon(getContext())) {
                BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) getContext().getApplicationContext();
                DatabaseModel databaseModel = (DatabaseModel) delhaizeApplication.getModel(DatabaseModel.class);
                databaseModel.clearProductData();
            }
            return (Boolean) data;
        }

        return false;
    }

    public boolean validatePostcodeFormat(String postcode) {
        // This is a local format check only; checkPostcodeValidation asks the server.
        PostcodeValidation postcodeValidationCheck = new RegionPostcodeValidation();
        return postcodeValidationCheck.validatePostcode(postcode);
    }

    public void performAddressBookItemsRetrieving() {
        RetrieveAddressesTask postcodeValidationTask = new RetrieveAddressesTask(getContext(), this);
        postcodeValidationTask.performAsyncronous();
    }

    public void performPostcodeValidationCheck(String postcode) {
        PostcodeValidationTask postcodeValidationTask = new PostcodeValidationTask(getContext(), this, postcode);
        postcodeValidationTask.performAsyncronous();
    }

    public void performDeliverySlotsRetrieving(String postcode) {
        GetDeliverySlotsTask getDeliverySlotsTask = new GetDeliverySlotsTask(getContext(), this, postcode);
        getDeliverySlotsTask.performAsyncronous();
    }

    /**
     * This blocks on the network. It returns a PostcodeValidationItem, or null on any failure.
     */
    public Object checkPostcodeValidation(String postcode) {
        AddressBookRequest addressBookRequest = new AddressBookRequest(getContext());
        Object data = addressBookRequest.getPostcodeValidationObject(postcode);

        if (data != null && data instanceof PostcodeValidationItem) {
            return data;
        }

        return null;
    }

    /**
     * Otto calls this only while the instance is registered on the bus. It clears stored addresses
     * and resets the notification bar to invisible and the anonymous postcode and slot state.
     */
    @Subscribe
    public void logoutComplete(LogoutCompleteEvent event) {
        BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) getContext().getApplicationContext();
        DatabaseModel databaseModel = (DatabaseModel) delhaizeApplication.getModel(DatabaseModel.class);
        databaseModel.clearAddressBookItems();
        DelhaizePreferences.setKeyNotificationBarVisibility(getContext(), BaseDelhaizeActivity.NOTIFICATION_BAR_INVISIBLE);
        DelhaizePreferences.setKeyAnonymousPostcode(getContext(), null);
        DelhaizePreferences.setKeyValidAnonymousSlot(getContext(), false);
    }

    /**
     * SaveAddressBookItemDBTask
     * Thread to which pass the addressbookitem and save it in the database
     */
    static class SaveAddressBookItemDBTask extends Thread {

        private final Context context;
        private final AddressBookItem addressBookItem;

        public SaveAddressBookItemDBTask(Context context, AddressBookItem addressBookItem) {
            this.context = context;
            this.addressBookItem = addressBookItem;
        }

        @Override
        public void run() {
            // Only the application context is used, for the model lookup.
            BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) context.getApplicationContext();
            DatabaseModel databaseModel = (DatabaseModel) delhaizeApplication.getModel(DatabaseModel.class);
            databaseModel.addAddressBookItem(addressBookItem);
        }
    }

    /**
     * GetAddressBookItemsFromDBTask
     * <p/>
     * AsyncTask slot to execute the retrieval of the address book items from database
     */
    static class GetAddressBookItemsFromDBTask extends MultiThreadAsyncTask<Void, Void, AddressBookItem[]> {

        public GetAddressBookItemsFromDBTask() {
        }

        @Override
        protected AddressBookItem[] doInBackground(Void... params) {

            // The class is static, so the model is fetched from the application instead of an
            // outer instance. The blocking database read happens here.
            BaseDelhaizeApplication application = BaseDelhaizeApplication.getInstance();
            AddressBookModel addressBookModel = (AddressBookModel) application.getModel(AddressBookModel.class);
            AddressBookItem[] addressBookItems = addressBookModel.getAddressBookItemsFromDB();
            return addressBookItems;
        }

        @Override
        protected void onPostExecute(AddressBookItem[] addressBookItems) {
            // This posts even when the array is null, so subscribers must handle null.
            BusProvider.getInstance().post(new GetAddressBookItemsCompleteEvent(addressBookItems));
        }
    }

    /**
     * GetAddressBookItemFromDBTask
     * <p/>
     * AsyncTask slot to execute the retrieval of an address item from database
     */
    static class GetAddressBookItemFromDBTask extends MultiThreadAsyncTask<Void, Void, AddressBookItem> {

        private Context context;
        private String addressBookItemId;

        public GetAddressBookItemFromDBTask(Context context, String addressBookItemId) {
            this.context = context;
            this.addressBookItemId = addressBookItemId;
        }

        @Override
        protected AddressBookItem doInBackground(Void... params) {

            // The model is fetched from the application for the same reason as in the list task.
            BaseDelhaizeApplication application = BaseDelhaizeApplication.getInstance();
            AddressBookModel addressBookModel = (AddressBookModel) application.getModel(AddressBookModel.class);
            AddressBookItem addressBookItem = addressBookModel.getAddressBookItemFromDB(addressBookItemId);
            return addressBookItem;
        }

        @Override
        protected void onPostExecute(AddressBookItem addressBookItem) {
            // The item may be null, and it is posted as it is.
            BusProvider.getInstance().post(new GetAddressBookItemCompleteEvent(addressBookItem));
        }
    }

    /**
     * requestAddressBookItem
     *
     * @param id must be the id of the address book item to retrieve
     *           Retrieves the address book item with addressbookItemId by the server.
     */
    public Single<AddressBookItem> requestAddressBookItem(String id) {
        // The Single is lazy, so nothing is sent until it is subscribed. Work runs on the io
        // scheduler, and subscribers touching UI must choose their own observing thread.
        String lang = Utils.getLanguageUsed(BaseDelhaizeApplication.getInstance());
        return WebRequestManager.getApi().getAddressBookItem(id, lang)
                .subscribeOn(Schedulers.io());
    }
}
