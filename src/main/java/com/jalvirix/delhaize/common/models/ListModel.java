/*
 * Keeps the user's shopping lists in memory, on disk and in step with the server. Two arrays hold
 * state: localBasicLists, the lists known on the device, and currentWorkingLists, the lists the
 * screen is editing. Edits change these arrays at once, mark the model as modified and hand the
 * disk write to a processor. Reads run on worker threads and report results as events on the
 * shared bus; a cache key stops the same kind of read from running twice at once. Sync runs on its
 * own thread. SharedPreferences store the last-modified time, the last-updated date and a
 * first-sync flag.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.event.AppEntersInForegroundEvent;
import com.jalvirix.delhaize.common.lists.CopyToEntry;
import com.jalvirix.delhaize.common.lists.processors.CopyToListOnDiskProcessor;
import com.jalvirix.delhaize.common.lists.processors.ListSyncClientProcessor;
import com.jalvirix.delhaize.common.lists.processors.ListSyncServerProcessor;
import com.jalvirix.delhaize.common.lists.processors.SaveListOnDiskProcessor;
import com.jalvirix.delhaize.common.lists.processors.UpdateListEntriesOnDiskProcessor;
import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.ListRequests;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.ErrorEventFactory;
import com.jalvirix.delhaize.common.network.otto.lists.GetAllListsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.GetListFromNetworkCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.GetListWithProductCodeEvent;
import com.jalvirix.delhaize.common.network.otto.lists.GetSingleListCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.ListSyncCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Logger;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ListModel extends Model {
	private static final String TAG = ListModel.class.getSimpleName();
	
	/**
	 * As a regex this is [^\\<>&"]+, one or more characters that are none of backslash, <, >, & or
	 * a double quote; for example "Weekly shop" matches and "A&B" does not.
	 */
	public static final String VALID_LIST_NAME_REGEX = "[^\\\\<>&\"]+";

    /** sync state **/
    private static final int SYNC_STATE_IN_SYNC = 0;
    /**
     * Every edit sets MODIFIED. A sync sets IN_PROGRESS, and it only returns to IN_SYNC if no edit
     * happened while it ran.
     */
    private static final int SYNC_STATE_MODIFIED = 1;
    private static final int SYNC_STATE_SYNC_IN_PROGRESS = 2;
	private int syncState = SYNC_STATE_IN_SYNC;
	/**
	 * Volatile because the sync thread clears it while callers on other threads read it to refuse
	 * a second sync.
	 */
	private volatile boolean syncRunning = false;
	public boolean listsFetched = false;

    /** last modified **/
    private long lastSyncModified;

    /** lists **/
	private UserList[] localBasicLists = new UserList[0];
	/**
	 * Both arrays start empty rather than null, so the lookup loops can read length without a null
	 * check.
	 */
	private UserList[] currentWorkingLists = new UserList[0];
	
	public ListModel(final Context context) {
		super(context);
        // Loads the stored modified time, which is -1 when nothing has been stored yet.
        lastSyncModified = getClientListLastModifiedTime();
	}

	@Override
    public void setApiModelData(String key, Object apiModel) {}

	public void initialise() {
		// Loads the basic lists from the database on a new thread, so the arrays stay empty until
		// that read ends.
		cacheLocalBasicLists(true);
	}
	
	public static boolean isValidListName(final String listName){
		// Null and empty names fail. The name is trimmed first, so "   " fails, and matches() must
		// cover the whole trimmed text.
		if(!TextUtils.isEmpty(listName)){
			String trimmedListName = listName.trim();
			if(TextUtils.isEmpty(trimmedListName)){ return false; }
			return trimmedListName.matches(VALID_LIST_NAME_REGEX);
		}
		return false;
	}
	
	public boolean doesListNameExist(final String listName){
		return doesListNameExist(listName, localBasicLists);
	}
	
	/**
	 * Compares exact, case-sensitive names. A null name or array gives false, and every element
	 * must be non-null because getName() is called on each one.
	 */
	private boolean doesListNameExist(final String listName, UserList[] listToCheck){
		if(listName == null || listToCheck == null){ return false; }
		
		int total = listToCheck.length;
		for(int i=0; i < total; i++){
			if(listName.equals(listToCheck[i].getName())){ return true; }
		}
		return false;
	}

    public void clearMyList() {
        // Both preference edits use commit() and so finish before the database rows are cleared.
        clearLastUpdatedDateLists(false);
        clearFirstSync(false);

        DatabaseModel dbModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(DatabaseModel.class);
        dbModel.clearMyList();

        // recreate arrays
        localBasicLists = new UserList[0];
        // The in-memory copies are reset last, after the database clear, so later lookups find
        // nothing.
        currentWorkingLists = new UserList[0];
    }
	
	public UserList[] getLocalBasicLists(){
        Log.d(TAG, "getLocalBasicLists() " + localBasicLists.length);
		return localBasicLists;
	}
	
	/**
	 * Recache the local lists. 
	 * @param useThreadForCaching If true, the lists are cached on a new thread.
	 */
	public void cacheLocalBasicLists(boolean useThreadForCaching){
		// The runnable looks up the ListModel through the application rather than using this
		// instance, and finishes in setCachedLocalBasicLists.
		final Runnable cacheLocalBasicListsRunnable = new CacheLocalBasicListsRunnable(getContext());
		if(useThreadForCaching){
            Thread cacheLocalBasicListsThread = new Thread(cacheLocalBasicListsRunnable);
            cacheLocalBasicListsThread.start();
		}else{
			// With false the database read runs on the calling thread. getAllListsFromDatabase
			// calls Utils.checkWorkerThread, so this path must itself be on a worker thread.
			cacheLocalBasicListsRunnable.run();
		}
	}

	public UserList[] getCurrentWorkingLists() {
        return currentWorkingLists;
	}

	/**
	 * listsBeforeRead is the array reference taken before the database read. If it is still the
	 * current one, nothing changed meanwhile and the result replaces it. Otherwise the in-memory
	 * lists added during the read are kept. Example: before the read the array is [A] and the
	 * database returns [A]; meanwhile createNewList made [A, B]; the merge gives [A, B].
	 */
	private synchronized void setCachedLocalBasicLists(final UserList[] listsBeforeRead, final UserList[] cachedLists) {
		if (localBasicLists == listsBeforeRead) {
			localBasicLists = cachedLists;
			return;
		}
		// The database result leads, and an in-memory list is added only when no cached list has
		// the same name.
		List<UserList> mergedLists = new ArrayList<UserList>(Arrays.asList(cachedLists));
		for (UserList userList : localBasicLists) {
			if (!doesListNameExist(userList.getName(), cachedLists)) {
				mergedLists.add(userList);
			}
		}
		localBasicLists = mergedLists.toArray(new UserList[mergedLists.size()]);
	}

    /**
     * The database lookup runs off the calling thread, and its result replaces currentWorkingLists
     * before GetListWithProductCodeEvent is posted.
     */
    public void getListsForProduct(final String productCode) {
        GetListsForProductTask getListsForProductTask = new GetListsForProductTask();
        getListsForProductTask.executeTask(this, productCode);
    }

	public UserList getWorkingListByName(final String listName){
		if(TextUtils.isEmpty(listName)){ return null; }
		
		int total = currentWorkingLists.length;
		for(int i=0; i < total; i++){
			// Null slots are skipped, and the first list whose name matches exactly is returned.
			if(currentWorkingLists[i] != null && currentWorkingLists[i].getName().equals(listName)){
				return currentWorkingLists[i];
			}
		}
		return null;
	}
	
	public void updateWorkingList(final UserList userList) {
		// Replaces every working list with this single list.
		this.currentWorkingLists = new UserList[] {userList};
	}
	
	public UserList getLocalBasicListByName(final String listName){
		if(TextUtils.isEmpty(listName)){ return null; }
		
		int total = localBasicLists.length;
		for(int i=0; i < total; i++){
			// Unlike the working-list lookup there is no null check, so each element of
			// localBasicLists must be non-null.
			if(localBasicLists[i].getName().equals(listName)){
				return localBasicLists[i];
			}
		}
		return null;
	}

    /**
     * Takes the model at params[0] and the product code at params[1]. It stores both in fields so
     * onPostExecute can reach the model.
     */
    private static class GetListsForProductTask extends MultiThreadAsyncTask<Object, Void, UserList[]> {
        ListModel model;
        String productCode;
        @Override
        protected UserList[] doInBackground(Object... params) {
            model = (ListModel) params[0];
            productCode = (String) params[1];
            DatabaseModel databaseModel = ((BaseDelhaizeApplication) model.getContext().getApplicationContext()).getModel(DatabaseModel.class);
            return databaseModel.getListsForProduct(productCode);
        }

        @Override
        protected void onPostExecute(UserList[] result) {
            // A null result becomes an empty array so the working lists never become null.
            if (result == null) {
                model.currentWorkingLists = new UserList[0];
            }
            else {
                model.currentWorkingLists = result;
            }
            BusProvider.getInstance().post(new GetListWithProductCodeEvent());
        }
    }

	
	private static boolean isLoggedIn(final Context context){
		UserModel userModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class);
		// Counts as logged out when the application has no UserModel.
		return (userModel == null) ? false : userModel.isLoggedIn();
	}
	
	public void createNewList(final String newListName) {
		// Defaults to no products, adding the list to the working lists and forcing sync.
		createNewList(newListName, null, true, true); 
	}
	
	public void createNewList(final String newListName, final ListEntry[] products){
		// Adds the list to the working lists without forcing sync.
		createNewList(newListName, products, true, false);
	}
	
	public void createNewList(final String newListName, final boolean addNewListToCurrentWorkingLists){
		createNewList(newListName, null, addNewListToCurrentWorkingLists, false);
	}
	
	/**
	 * List names are not checked for validity or duplicates here; isValidListName and
	 * doesListNameExist are the checks available to callers.
	 */
	public void createNewList(final String newListName, final ListEntry[] products, final boolean addNewListToCurrentWorkingLists, boolean forceSync) {
		final long createdDate = DateUtils.getCurrentDateMillis(getContext());
		String formattedDate = DateUtils.toListFormattedDateString(getContext(), createdDate);
		UserList newList = new UserList(newListName, formattedDate, 0, null, false, createdDate);

		// Appends under the same lock as setCachedLocalBasicLists, so a background cache read
		// merges this list in rather than losing it. Example: with 2 lists the new array has
		// length 3, two are copied and the new list goes to index 2.
		synchronized (this) {
			final UserList newLists[] = new UserList[localBasicLists.length + 1];
			// When there were no lists the new array has length 1, so the copy is skipped and the
			// new list sits at index 0.
			if(newLists.length > 1){
				System.arraycopy(localBasicLists, 0, newLists, 0, localBasicLists.length);
			}
			newLists[newLists.length - 1] = newList;
			localBasicLists = newLists;
		}

		// Marking the model modified also stores the current time as the client's last-modified
		// time.
		setSyncState(SYNC_STATE_MODIFIED);

        if (products != null && products.length > 0) {
            // Entries are set only for a non-empty array, and before the save below so they are
            // written with the list.
            newList.setEntries(products);
        }
		
		if(addNewListToCurrentWorkingLists){
			// The new list takes the last slot and the existing working lists are copied in front
			// of it.
			final UserList[] newCurrentWorkingListsArray = new UserList[currentWorkingLists.length + 1];
			newCurrentWorkingListsArray[newCurrentWorkingListsArray.length - 1] = newList;
			if(newCurrentWorkingListsArray.length > 1) {
				System.arraycopy(currentWorkingLists, 0, newCurrentWorkingListsArray, 0, currentWorkingLists.length);
			}
            currentWorkingLists = newCurrentWorkingListsArray;
		}
		
		// The list name is passed as the key, and forceSync is handed on as given.
		SaveListOnDiskProcessor saveListOnDiskProcessor = new SaveListOnDiskProcessor(getContext(), newList.getName(), newList, forceSync, true);
        saveListOnDiskProcessor.performAsyncronousProcess();
	}
	
	public void updateListEntriesInLists(final Map<String, Integer> updatedLists, final String newProductCode){
		setSyncState(SYNC_STATE_MODIFIED);
		// Only the sync state is updated in memory; the map and product code go straight to the
		// disk processor.
		UpdateListEntriesOnDiskProcessor updateListEntriesOnDiskProcessor = new UpdateListEntriesOnDiskProcessor(getContext(), updatedLists, newProductCode);
		updateListEntriesOnDiskProcessor.performAsyncronousProcess();
	}
	
	/**
	 * Deletes softly: the list is flagged, dropped from memory and then saved, not removed from
	 * disk. The loaders below skip lists whose isMarkedForDeletion is true.
	 */
	public void deleteList(final UserList userList) {
		final long modifiedDate = DateUtils.getCurrentDateMillis(getContext());
		String formattedDate = DateUtils.toListFormattedDateString(getContext(), modifiedDate);
		setSyncState(SYNC_STATE_MODIFIED);
		
		userList.setSynced(false);
        userList.setMarkedToDelete(true);
		userList.setModifiedTime(formattedDate);
		
		// Drops the list by name from memory right away, so lookups stop finding it before the
		// disk save runs.
		removeLocalBasicList(userList.getName());
		
		SaveListOnDiskProcessor saveListOnDiskProcessor = new SaveListOnDiskProcessor(getContext(), userList.getName(), userList, true, true);
        saveListOnDiskProcessor.performAsyncronousProcess();
	}
	
	/**
	 * Removes every list with this name, duplicates included. A null name matches nothing and
	 * leaves the contents unchanged, though the array is still replaced.
	 */
	public void removeLocalBasicList(final String listName){
		if(localBasicLists != null){
			ArrayList<UserList> tempList = new ArrayList<UserList>();
			
			int total = localBasicLists.length;
			for(int i=0; i < total; i++){
				if(!localBasicLists[i].getName().equals(listName)){
					tempList.add(localBasicLists[i]);
				}
			}
			
			localBasicLists = tempList.toArray(new UserList[tempList.size()]);
		}
	}
	
	public void requestBasicListsFromDatabase(){
		final String cacheKey = CacheKey.GET_BASIC_LISTS;
		// A second call while the first read is running does nothing. The key is released in
		// GetAllListsOnDiskTask.onPostExecute after the event is posted.
		if(isRequestActive(cacheKey)){ return; }
		addActiveRequest(cacheKey);
		GetAllListsOnDiskTask getAllListsOnDiskTask = new GetAllListsOnDiskTask(this, true, cacheKey);
        getAllListsOnDiskTask.executeTask();
	}
	
	/**
	 * Gets the basic list from the server.
	 * This method should only be run on a worker thread.
	 */
	public UserList[] getBasicListFromServer(){
		Utils.checkWorkerThread();
		ListRequests listRequests = new ListRequests(getContext());
        // Passes true for basic lists with no last-updated filter. Any response other than a
        // UserList array, such as an error object, gives null.
        Object object = listRequests.getAllListsFromServer(getContext(), true, null);
		if(object != null){
			if(object instanceof UserList[]){ return (UserList[])object; }
		}
		return null;
	}
	
	public void requestFullListsFromDatabase(){
		final String cacheKey = CacheKey.GET_FULL_LISTS;
		if(isRequestActive(cacheKey)){ return; }
		addActiveRequest(cacheKey);
		GetAllListsOnDiskTask getAllListsOnDiskTask = new GetAllListsOnDiskTask(this, false, cacheKey);
        getAllListsOnDiskTask.executeTask();
	}

    /**
     * Gets the full lists from the database, skipping lists marked for deletion.
     * @see #getAllListsFromDatabase(boolean)
     */
    public UserList[] getFullListFromDatabase() {
        // The same filter used by the loaders: null from the database stays null, and an empty
        // database gives an empty array.
        UserList[] userLists = getAllListsFromDatabase(false);
        if (userLists == null) {
            return null;
        } else {
            List<UserList> validLists = new ArrayList<UserList>();
            if (userLists != null) {
                for (UserList userList : userLists) {
                    if (!userList.isMarkedForDeletion()) {
                        validLists.add(userList);
                    }
                }
            }
            return validLists.toArray(new UserList[validLists.size()]);
        }
    }

    /**
     * Gets the full list from the server.
     * This method should only be run on a worker thread.
     */
    public UserList[] getFullListFromServer(Long lastUpdated) {
        Utils.checkWorkerThread();
        ListRequests listRequests = new ListRequests(getContext());
        // lastUpdated is passed to the request unchanged and may be null, as the basic-list call
        // above passes null.
        Object object = listRequests.getAllListsFromServer(getContext(), false, lastUpdated);
        if(object != null){
            if(object instanceof UserList[]){ return (UserList[])object; }
        }
        return null;
    }

    /**
     * Gets the simple list from the server.
     * This method should only be run on a worker thread.
     */
    public UserList[] getSimpleListFromServer() {
        Utils.checkWorkerThread();
        ListRequests listRequests = new ListRequests(getContext());
        Object object = listRequests.getSimpleListsFromServer(getContext());
        if(object != null){
            if(object instanceof UserList[]){ return (UserList[])object; }
        }
        return null;
    }
	
	/**
	 * Gets the basic or the full lists from the database.
	 * This method should only be run on a worker thread.
	 */
	public UserList[] getAllListsFromDatabase(final boolean basicLists){
		Utils.checkWorkerThread();
		DatabaseModel dbModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(DatabaseModel.class);
		// The basic read and the full read use different DatabaseModel queries. Callers filter out
		// lists marked for deletion themselves.
		return (basicLists) ? dbModel.getBasicLists() : dbModel.getMyLists();
	}
	
	public void requestSingleListAndUpdate(final String listId){
		final String cacheKey = CacheKey.GET_SINGLE_LIST;
		// The disk read and the network refresh each have their own key and can run together. A
		// call for another list id while a key is active is dropped, because the key does not
		// include the id.
		if(!isRequestActive(cacheKey.toString())){
			addActiveRequest(cacheKey);
			GetSingleListOnDiskTask getSingleListOnDiskTask = new GetSingleListOnDiskTask(getContext(), this, listId, true, cacheKey);
            getSingleListOnDiskTask.executeTask();
		}
		final String listUpdateCacheKey = CacheKey.GET_LIST_FROM_NETWORK;
		if(!isRequestActive(listUpdateCacheKey.toString())){
			addActiveRequest(listUpdateCacheKey);
            GetLisFromNetworkTask getLisFromNetworkTask =
                    new GetLisFromNetworkTask(getContext(), this, listUpdateCacheKey, listId);
            // This network task writes a changed server copy to disk through updateClientList and
            // posts its own completion event.
            getLisFromNetworkTask.executeTask();
		}
	}
	
	public void requestSingleList(final String listId){
		final String cacheKey = CacheKey.GET_SINGLE_LIST;
		if(!isRequestActive(cacheKey)){
			addActiveRequest(cacheKey);
			// Passes true for the working-list flag, so a found list replaces currentWorkingLists.
			GetSingleListOnDiskTask getSingleListOnDiskTask = new GetSingleListOnDiskTask(getContext(), this, listId, true, cacheKey);
            getSingleListOnDiskTask.executeTask();
		}
	}
	
	public UserList getSingleListFromServer(final String listName){
		Utils.checkWorkerThread();
		// Returns null without any network call when logged out, the same result as a failed
		// request.
		if(!isLoggedIn(getContext())){
			Logger.LOGD(TAG, "The user is not logged, it's impossible to retrieve the list from the server");
			return null;
		}
		
		ListRequests listRequests = new ListRequests(getContext());
        Object responseObject = listRequests.getSingleListFromServer(getContext(), listName);
        if(responseObject != null){
        	if(responseObject instanceof UserList){ return (UserList)responseObject; }
        }
		
		return null;
	}
	
	public void SaveList(final UserList savedUserList){
		// Keeps the current name and saves asynchronously.
		saveList(savedUserList, null, true);
	}
	
	public void saveList(final UserList savedUserList, final String newListName){
		saveList(savedUserList, newListName, true);
	}
	
	public void saveList(final UserList savedUserList, final String newListName, final boolean isAsync) {
		// The old name is taken before any rename, because the working-list match, the basic-list
		// lookup and the disk processor below all find the stored list by it.
		final String oldListName = savedUserList.getName();
		final String name = (newListName != null) ? newListName : savedUserList.getName();
		final long modifiedDate = DateUtils.getCurrentDateMillis(getContext());
		String formattedDate = DateUtils.toListFormattedDateString(getContext(), modifiedDate);
		
		// Set the list to be un-synced, with the new modifiedDate.  
		setSyncState(SYNC_STATE_MODIFIED);
		savedUserList.setSynced(false);
		savedUserList.setModifiedTime(formattedDate);
		
		// Example rename from "Party" to "BBQ": working slots named "Party" are set to
		// savedUserList, which becomes "BBQ" a few lines later.
		int total = currentWorkingLists.length;
		for(int i=0; i < total; i++){
			if(currentWorkingLists[i] != null && currentWorkingLists[i].getName().equals(oldListName)){
				currentWorkingLists[i] = savedUserList;
			}
		}
		
		// Update the local list model
		final UserList localBasicList = getLocalBasicListByName(oldListName);
		if(localBasicList != null){
			// The in-memory basic list is a separate object that gets the new name, flags and
			// promotions, without the entries.
			localBasicList.setName(name);
			localBasicList.setSynced(false);
			localBasicList.setModifiedTime(formattedDate);
			localBasicList.setPotentialPromotions(savedUserList.getPotentialPromotions());
		}
		
		savedUserList.setName(name);
		
		// The processor gets the old name, so the save can find and replace the record stored
		// under it.
		SaveListOnDiskProcessor saveListOnDiskProcessor = new SaveListOnDiskProcessor(getContext(), oldListName, savedUserList, true, true);
		if(isAsync){
            saveListOnDiskProcessor.performAsyncronousProcess();
		}else{
            // With isAsync false the disk write finishes on the calling thread before this method
            // returns.
            saveListOnDiskProcessor.performSynchronousProcess();
		}
	}
	
	/**
	 * This method should only be run on a worker thread.
	 * @param notifyChange Passed on to the processor that saves the list on disk.
	 */
	public void updateClientList(final UserList savedUserList, final boolean notifyChange) {
		// Matches lists by the saved list's own name, so this path never renames anything.
		Utils.checkWorkerThread();
		
		// Update current working list if necessary
		if(currentWorkingLists != null){
			int total = currentWorkingLists.length;
			for(int i=0; i < total; i++){
				if(currentWorkingLists[i] != null && currentWorkingLists[i].getName().equals(savedUserList.getName())){
					currentWorkingLists[i] = savedUserList;
				}
			}
		}
		
		// Update the local list.
		final UserList localBasicList = getLocalBasicListByName(savedUserList.getName());
		if(localBasicList != null){
			// The synced flag is copied from the incoming list and not forced to false, so a
			// server copy saved here keeps its synced state.
			localBasicList.setSynced(savedUserList.isSynced());
			localBasicList.setModifiedTime(savedUserList.getModifiedTime());
			localBasicList.setPotentialPromotions(savedUserList.getPotentialPromotions());
		}
		
		SaveListOnDiskProcessor saveListOnDiskProcessor = new SaveListOnDiskProcessor(getContext(), savedUserList.getName(), savedUserList, false, notifyChange);
        // Runs synchronously, since a worker thread is already required, and passes false where
        // the edit paths pass true.
        saveListOnDiskProcessor.performSynchronousProcess();
	}
	
	public void copyEntriesToList(final String listName, final CopyToEntry[] copyToEntries){
		setSyncState(SYNC_STATE_MODIFIED);
		// As with entry updates, only the sync state changes in memory; the copy itself happens on
		// disk.
		CopyToListOnDiskProcessor copyToListOnDiskProcessor = new CopyToListOnDiskProcessor(getContext(), listName, copyToEntries);
		copyToListOnDiskProcessor.performAsyncronousProcess();
	}
	
	public void syncClientLists(){
		syncUserLists(true, false);
	}
	
	public void syncServerLists(){
		syncUserLists(false, true);
	}
	
	public void syncClientServerLists(){
		syncUserLists(true, true);
	}

	/**
	 * Only one sync runs at a time. syncRunning is set before the thread starts and cleared when it
	 * ends, so a call made meanwhile is refused even after an edit set the state to MODIFIED. When
	 * logged out nothing happens and the state is left unchanged.
	 */
	public void syncUserLists(final boolean syncClient, final boolean syncServer){
        // Boolean.valueOf makes each flag print as true or false in the %s slots.
        Logger.LOGD(TAG, String.format("Trying to sync user lists; Sync client -> %s| Sync server -> %s", Boolean.valueOf(syncClient), Boolean.valueOf(syncServer)));
        if (!syncRunning) {
            if (isLoggedIn(getContext())) {
                Logger.LOGD(TAG, "Start syncing lists...");
                // The state is set to IN_PROGRESS before the thread starts. An edit during the
                // sync sets MODIFIED, and the thread then leaves that state in place.
                syncState = SYNC_STATE_SYNC_IN_PROGRESS;
                syncRunning = true;
                final SyncAllListsProcessor syncAllListsProcessor = new SyncAllListsProcessor(getContext(), this, syncClient, syncServer);
                syncAllListsProcessor.start();
            } else {
                Logger.LOGD(TAG, "Try to sync lists, but not logged in");
            }
        } else {
            Logger.LOGD(TAG, "There is another sync user lists task running");
        }
    }

	/**
	 * Update the sync state, and update the shared preferences if it was modified. 
	 */
	public void setSyncState(final int syncState){
		// Any state other than MODIFIED only changes the field. Each MODIFIED call stamps the
		// current time, so edits keep moving the stored time forward.
		this.syncState = syncState;
		if(syncState == SYNC_STATE_MODIFIED){
			final long modifiedTime = DateUtils.getCurrentDateMillis(getContext());
			updateClientListLastModifiedTime(modifiedTime);
		}
	}

    /**
     * Stores the last modified time of the client lists in the shared preferences
     * @param newLastModifiedTime The new last modified time
     */
    private synchronized void updateClientListLastModifiedTime(final long newLastModifiedTime) {
        // Updates the field and the stored value together; apply() writes to disk in the
        // background.
        lastSyncModified = newLastModifiedTime;
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFERENCE_KEY_LAST_MODIFIED, lastSyncModified);
        editor.apply();
    }

    /**
     * Returns the last modified time of the client lists from the shared preferences
     * @return The last modified time, or -1 if none was stored
     */
    public synchronized long getClientListLastModifiedTime() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(PREFERENCE_KEY_LAST_MODIFIED, -1);
    }

    /**
     * With async true apply() writes in the background; with false commit() blocks until the write
     * is done.
     */
    public synchronized void markLastUpdatedDateLists(final boolean async) {
        final long lastUpdated = DateUtils.getCurrentDateMillis(getContext());
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFERENCE_KEY_LAST_UPDATED, lastUpdated);
        if (async) {
            editor.apply();
        }
        else {
            editor.commit();
        }
    }

    public synchronized void clearLastUpdatedDateLists(final boolean async) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // After removal getLastUpdatedDateLists returns null until the date is marked again.
        editor.remove(PREFERENCE_KEY_LAST_UPDATED);
        if (async) {
            editor.apply();
        }
        else {
            editor.commit();
        }
    }

    public synchronized boolean isFirstSync() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Reads as true until markFirstSync stores false. clearFirstSync removes the key, which
        // makes it read true again.
        return prefs.getBoolean(PREFERENCE_KEY_IS_FIRST_SYNC, true);
    }

    public synchronized void markFirstSync(final boolean async) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_KEY_IS_FIRST_SYNC, false);
        if (async) {
            editor.apply();
        }
        else {
            editor.commit();
        }
    }

    public synchronized void clearFirstSync(final boolean async) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREFERENCE_KEY_IS_FIRST_SYNC);
        if (async) {
            editor.apply();
        }
        else {
            editor.commit();
        }
    }

    /**
     * Returns the last updated date of the lists from the shared preferences
     * @return The last updated date, or null if none was stored
     */
    public synchronized Long getLastUpdatedDateLists() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long date = prefs.getLong(PREFERENCE_KEY_LAST_UPDATED, -1);
        // -1 is the marker for no stored date and becomes null; any other value is boxed and
        // returned.
        return (date == -1) ? null : date;
    }

	private static class SyncAllListsProcessor extends Thread{
		private final Context mContext; 
		private final boolean mSyncClient;
		private final boolean mSyncServer;
		private final ListModel mListModel;
		public SyncAllListsProcessor(final Context context, final ListModel listModel, final boolean syncClient, final boolean syncServer){
			mContext = context;
			mListModel = listModel;
			mSyncClient = syncClient;
			mSyncServer = syncServer;
		}
		@Override
		public void run(){
            // Connectivity is checked once, at the start, for the whole run.
            final boolean hasNetworkConnection = NetworkRequest.hasNetworkConnection(mContext);

			// Sync the client list
			if(mSyncClient && hasNetworkConnection){
				ListSyncClientProcessor listSyncClientProcessor = new ListSyncClientProcessor(mContext, mListModel);
                listSyncClientProcessor.performSynchronousProcess();
                // The last-modified time is stamped only after an upload without error, so a
                // failed upload leaves the older time in place.
                if (!listSyncClientProcessor.isSyncError()){
                    mListModel.updateClientListLastModifiedTime(DateUtils.getCurrentDateMillis(mContext));
                }
			}
			
			// Sync the server list
			if(mSyncServer){
				ListSyncServerProcessor listSyncServerProcessor = new ListSyncServerProcessor(mContext);
                listSyncServerProcessor.performSynchronousProcess();
			}

            // Is the sync state still in progress?  If so set it as in sync.
			if(mListModel.syncState == SYNC_STATE_SYNC_IN_PROGRESS){
				mListModel.syncState = SYNC_STATE_IN_SYNC;
			}
			// The flag is cleared before the event is posted, so a listener reacting to
			// ListSyncCompleteEvent may start a new sync.
			mListModel.syncRunning = false;

			BusProvider.getInstance().post(new ListSyncCompleteEvent());
		}
	}

    @Subscribe
    public void onAppEntersInForeground(AppEntersInForegroundEvent appEntersInForegroundEvent) {
        // every time the app comes into foreground we sync with the server
        Logger.LOGD(TAG, "Sync lists with AppEntersInForegroundEvent");
        // Syncs both directions through the application's ListModel. If a sync is already running,
        // syncUserLists refuses the call.
        final ListModel listModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(ListModel.class);
        listModel.syncClientServerLists();
    }

	/**
	 * The purpose of this runnable is to get the local basic list of user lists.
	 */
	private static class CacheLocalBasicListsRunnable implements Runnable{
		private final Context mContext;
		
		public CacheLocalBasicListsRunnable(final Context context){
			mContext = context;
		}
		
		@Override
		public void run() {
			final ListModel listModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(ListModel.class);
            // Takes the array reference before the read so setCachedLocalBasicLists can tell
            // whether the array was replaced meanwhile.
            final UserList[] listsBeforeRead = listModel.localBasicLists;
            UserList[] userLists = listModel.getAllListsFromDatabase(true);
            if(userLists == null){
				// A null read still goes through the merge, so lists added in memory during the
				// read are kept.
				listModel.setCachedLocalBasicLists(listsBeforeRead, new UserList[0]);
			}else{
                // An empty result skips the filter and is passed on as it is.
                if (userLists.length > 0) {
                    List<UserList> validLists = new ArrayList<UserList>();
                    for (UserList userList : userLists) {
                        if (!userList.isMarkedForDeletion()) {
                            validLists.add(userList);
                        }
                    }
                    userLists = validLists.toArray(new UserList[validLists.size()]);
                }
				listModel.setCachedLocalBasicLists(listsBeforeRead, userLists);
			}
		}
	}

	/**
	 * The purpose of this task is to get the basic or full user lists from the disk,
	 * without the lists marked for deletion.
	 */
	private static class GetAllListsOnDiskTask extends MultiThreadAsyncTask<Void, Void, Object>{
		private final ListModel mListModel;
        private final boolean mIsBasic;
		private final String mCacheKey;
		public GetAllListsOnDiskTask(final ListModel listModel, final boolean isBasic, final String chacheKey){
			mListModel = listModel;
            mIsBasic = isBasic;
			mCacheKey = chacheKey;
		}
		@Override
		protected Object doInBackground(Void... params){
            // A null result becomes an empty array, so listeners always get an array.
            UserList[] userLists = mListModel.getAllListsFromDatabase(mIsBasic);
            if (userLists == null){
                userLists = new UserList[0];
            }
            if (userLists.length > 0) {
                List<UserList> validLists = new ArrayList<>();
                for (UserList userList : userLists) {
                    if (!userList.isMarkedForDeletion()) {
                        validLists.add(userList);
                    }
                }
                userLists = validLists.toArray(new UserList[validLists.size()]);
            }
            // The event is built on the worker thread but only posted in onPostExecute.
            GetAllListsCompleteEvent event = new GetAllListsCompleteEvent(userLists, mIsBasic);
            return event;
		}
		@Override
		protected void onPostExecute(Object event){
            BusProvider.getInstance().post(event);
			// The cache key is released only after posting, so a new request cannot start before
			// this result has gone out.
			mListModel.removeActiveRequest(mCacheKey);
		}
	}

	private static class GetSingleListOnDiskTask extends MultiThreadAsyncTask<Void, Void, Object>{

		private final boolean mWorkingList;
		private final String mCacheKey;
		private final Context mContext;
		private final ListModel mListModel;
		private final String mUserListId;
		public GetSingleListOnDiskTask(final Context context, final ListModel listModel, final String userListId, 
				final boolean workingList, final String chacheKey){
			mContext = context;
			mListModel = listModel;
			mUserListId = userListId;
			mCacheKey = chacheKey;
			mWorkingList = workingList;
		}
		@Override
		protected Object doInBackground(Void... params) {
			final DatabaseModel databaseModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(DatabaseModel.class);
			UserList userList = databaseModel.getList(mUserListId);

            Object event;

			// Simple null checking.
			if(userList == null){
                event = new UnknownErrorEvent(null, null);
			} else if (userList.isMarkedForDeletion()) {
                event = new UnknownErrorEvent(null, null);
            } else {
                if (mWorkingList) {
                    // Replaces the working lists from the worker thread, before the completion
                    // event is posted.
                    mListModel.updateWorkingList(userList);
                }
                event = new GetSingleListCompleteEvent(userList);
            }
            return event;
		}
        @Override
		protected void onPostExecute(Object event){
            BusProvider.getInstance().post(event);
			mListModel.removeActiveRequest(mCacheKey);
		}
	}

	private static class GetLisFromNetworkTask extends GetApiModelTaskOtto {
		
		private final ListModel listModel;
		private final String userListId;
		
		public GetLisFromNetworkTask(Context context, ListModel model, String cacheKey, String userListId) {
			super(context, model, GetListFromNetworkCompleteEvent.class, cacheKey);
			this.userListId = userListId;
			listModel = model;
		}

		@Override
		protected Object getApiModelFromDisk(Context context) {
			// Supplies no disk copy; this task only reads the list from the network.
			return null;
		}

		@Override
		protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
			// The url, cacheKey and eTag arguments are not used; the request needs only the list
			// id.
			Class<?> eventType = GetListFromNetworkCompleteEvent.class;
			
			ListRequests listRequests = new ListRequests(context);
	        Object responseObject = listRequests.getSingleListFromServer(context, userListId);
	        // An error response means the request failed
	        if(responseObject instanceof ErrorResponse){
	        	return ErrorEventFactory.getCommonErrorEvent((ErrorResponse) responseObject, eventType);
	        } else if (responseObject instanceof UserList) {
	        	UserList serverList = (UserList) responseObject;
	        	DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
	        	UserList clientList = databaseModel.getList(userListId);
	        	// A client copy that is not synced has local edits, so it is never overwritten,
	        	// and a list missing from the database is not created here.
	        	if(clientList != null && clientList.isSynced() == true){ // Only update if the client list is synced.
	        		// Lists whose hashCode values differ are taken as changed. Equal values skip
	        		// the disk write.
	        		if(clientList.hashCode() != serverList.hashCode()){
	        			listModel.updateClientList(serverList, true);
	        			Logger.LOGD(TAG, "The list has been updated successfully: " + userListId);
	        		}
	        	}
	        	// A UserList response always ends in a completion event with a null payload,
	        	// whether or not the client copy was updated.
	        	return new GetListFromNetworkCompleteEvent(null);
	        } else {
	        	return new UnknownErrorEvent(null, eventType);
	        }
		}
	}

	/**
	 * Values used as keys for the active-request guard that keeps requests of one kind from
	 * overlapping.
	 */
	public static class CacheKey {
        public static final String GET_BASIC_LISTS = "get_basic_list";
		public static final String GET_FULL_LISTS = "get_all_mylist";
		public static final String GET_SINGLE_LIST = "get_mylist";
		public static final String GET_LIST_FROM_NETWORK = "get_list_from_network";
		public static final String REMOVE_LIST = "remove_mylist";
		public static final String SYNC_LIST = "sync_mylist";
	}
	
	// Delay between syncing lists in milliseconds
	public static final int LIST_SYNC_DELAY = (10000 * 2); // 20 seconds
	
	/**
	 * One preferences file holds the last-modified time, the last-updated date and the first-sync
	 * flag.
	 */
	private static final String PREFERENCES_NAME = "list_prefs";
    private static final String PREFERENCE_KEY_LAST_MODIFIED = "last_modified";
    private static final String PREFERENCE_KEY_LAST_UPDATED = "last_updated";
    private static final String PREFERENCE_KEY_IS_FIRST_SYNC = "PREFERENCE_KEY_IS_FIRST_SYNC";

}
