/*
 * Wraps the list endpoints of MyListResponseFactory. Each public method makes one blocking call
 * and returns either a UserList, an array of them, or an ErrorResponse built from the same
 * response, so callers must check the returned type. Optional modification timestamps are
 * formatted with DateUtils and URL-encoded before they are passed on. A successful update also
 * starts a background UpdateListsOnDisk task, which writes the server's copy into the local
 * DatabaseModel unless the stored list still has unsynced local edits.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.ListJsonObjectFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateMyList;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.factory.MyListResponseFactory;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.utils.DateUtils;

import java.net.HttpURLConnection;

public class ListRequests extends RequestGroup {

    /**
     * Set by initialiseFactory, which the constructor calls, so every request method can rely on
     * it being non-null.
     */
    private MyListResponseFactory factory;

    public ListRequests(final Context appContext) {
        initialiseFactory(appContext);
    }

    /**
     * Replaces the factory with a fresh instance; the context argument is not used here.
     */
    public void initialiseFactory(final Context appContext) {
        factory = new MyListResponseFactory();
    }

    /*************************** Retrieve user list ************************************/

    /**
     * Get a list from the server
     *
     * @param appContext
     * @param listName
     * @return the list, or an error response
     */
    public Object getSingleListFromServer(final Context appContext, final String listName) {
        // Only a 200 whose body ModelFactory parses into a UserList is returned as the list. Any
        // other code, an empty body or an unparsable body yields an ErrorResponse wrapping the
        // same response.
        final NetworkRequest.Response response = factory.getMyList(appContext, listName);
        if (response.getCode() == HttpURLConnection.HTTP_OK && response != null && response.getData() != null) {
            Object item = ModelFactory.getItem(new String(response.getData()), UserList.class);
            if (item != null && item instanceof UserList) {
                return item;
            }
        }

        return new ErrorResponse(response);
    }

    /**
     * Return the user list
     *
     * @param appContext
     * @param simpleList
     * @return the object
     */
    public Object getAllListsFromServer(final Context appContext, final boolean simpleList,
                                        final Long modifiedTimeInMills) {
        // Stays null when no timestamp is given, so the factory receives null. A non-null millis
        // value is first formatted by DateUtils and then URL-encoded for the request.
        String modifiedTime = null;
        if (modifiedTimeInMills != null) {
            modifiedTime = DateUtils.toFormattedString(appContext, modifiedTimeInMills);
            modifiedTime = NetworkRequest.urlEncode(modifiedTime);
        }
        final NetworkRequest.Response response = factory.getAllList(appContext, simpleList, modifiedTime);
        Object object;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // ListJsonObjectFactory parses the body, and the result is accepted only if it is
                // a UserList array.
                object = ListJsonObjectFactory.getAllLists(response.getData());

                // If object is null, or doesn't comply with the proper class, just return error
                if (object == null || !(object instanceof UserList[])) {
                    return new ErrorResponse(response);
                }
                break;

            default:
                object = new ErrorResponse(response);
                break;
        }

        return object;
    }

    /**
     * Return the simple user list
     *
     * @param appContext
     * @return the object
     */
    public Object getSimpleListsFromServer(final Context appContext) {
        // Same handling as getAllListsFromServer, but with no simple flag and no modified-time
        // filter.
        final NetworkRequest.Response response = factory.getSimpleLists(appContext);

        Object object;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                object = ListJsonObjectFactory.getAllLists(response.getData());

                // If object is null, or doesn't comply with the proper class, just return error
                if (object == null || !(object instanceof UserList[])) {
                    return new ErrorResponse(response);
                }
                break;

            default:
                object = new ErrorResponse(response);
                break;
        }

        return object;
    }

    /**
     * Remove a list from the server
     *
     * @param appContext
     * @return the object
     */
    public Object removeList(final Context appContext, final String requestCacheKey,
                             final String listName) {

        // The name is URL-encoded before it is sent. requestCacheKey is not used in this method.
        final String listNameUrlEncoded = NetworkRequest.urlEncode(listName);
        final NetworkRequest.Response response = factory.deleteList(appContext, listNameUrlEncoded);
        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            // On 200 an empty UserList is returned as a success marker; it carries no data about
            // the deleted list.
            return new UserList();
        }
        return new ErrorResponse(response);
    }

    /**
     * Add / Update an item on a list
     *
     * @param appContext The current app context
     * @return the object
     */
    public Object updateMyList(final Context appContext, final String requestCacheKey,
                               final UpdateMyList updateMyList,
                               final Long modifiedTimeInMills) {

        // Unlike getAllListsFromServer, an absent timestamp is sent as an empty string rather than
        // null.
        String modifiedTime = "";
        if (modifiedTimeInMills != null) {
            modifiedTime = DateUtils.toFormattedString(appContext, modifiedTimeInMills);
            modifiedTime = NetworkRequest.urlEncode(modifiedTime);
        }
        // Send the list update to the server
        final NetworkRequest.Response response = factory.updateList(appContext, updateMyList, modifiedTime);

        Object result;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // A null body and a body ModelFactory cannot parse both become an ErrorResponse,
                // and in that case no disk update is started.
                final UserList userList = response.getData() == null ? null : ModelFactory.getItem(new String(response.getData()), UserList.class);
                if (userList == null) {
                    return new ErrorResponse(response);
                }
                // The database write runs asynchronously, so the returned list may reach the
                // caller before it is stored.
                new UpdateListsOnDisk(appContext, new UserList[]{userList}).execute(null, null);
                result = userList;
                break;

            default:
                result = new ErrorResponse(response);
                break;
        }

        return result;
    }

    /**
     * Background task that stores server lists in the local database and marks each list and its
     * entries as synced. It ignores its execute params and keeps the context it was given.
     */
    private static class UpdateListsOnDisk extends MultiThreadAsyncTask<Object, Void, Void> {
        private final Context context;
        private final UserList[] lists;

        public UpdateListsOnDisk(final Context context, final UserList[] lists) {
            this.context = context;
            this.lists = lists;
        }

        @Override
        protected Void doInBackground(final Object... params) {
            // The database model is fetched through the application context, before the lists are
            // checked for null.
            final DatabaseModel dbModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);

            if (this.lists == null) {
                return null;
            }

            // Whether we're dealing with a new list or an existing list on the database, we will set all
            // entries to synced, as this corresponds to the server's state.
            for (final UserList list : this.lists) {

                if (list == null) {
                    continue;
                }

                // Looked up by name, so a server list matches a stored list only when the names
                // are equal. A null result means the list does not yet exist locally.
                final UserList currentList = dbModel.getList(list.getName());

                // Lists with local unsynced changes are left untouched
                if (currentList != null && !currentList.isSynced()) {
                    continue;
                }
                list.setSynced(true);
                // Converts the server's modified-time string to millis through DateUtils and
                // records it as the user-modified time.
                list.setUserModifiedTime(DateUtils.toDateMillis(context, list.getModifiedTime()));
                final ListEntry[] entries = list.getEntries();

                // A list whose entries array is null is neither added nor updated in the database,
                // even though its synced flag has already been set in memory.
                if (entries != null) {
                    for (final ListEntry entry : entries) {
                        if (entry != null) {
                            entry.setSynced(true);
                        }
                    }
                    // Update or insert the list
                    if (currentList == null) {
                        dbModel.addMyList(list);
                    } else {
                        dbModel.updateMyList(list);
                    }

                }
            }

            return null;
        }
    }
}
