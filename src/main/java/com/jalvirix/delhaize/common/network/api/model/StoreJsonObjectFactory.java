/*
 * Reads a paged store response, saves the stores to the DatabaseModel in batches and returns them
 * with the pagination block as a StoreList. The parser skips ahead to the "stores" field and maps
 * each array element to a Store, then skips forward to the "pagination" field and maps that
 * object. When refreshDatabase is set, existing stores are removed before parsing and a
 * CompletedStoresUpdateOnDisk event is posted on the bus afterwards, even if the data was null or
 * parsing failed. On an error, the stores read so far are still returned, with null pagination.
 */
package com.jalvirix.delhaize.common.network.api.model;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.navtree.otto.events.CompletedStoresUpdateOnDisk;
import com.jalvirix.delhaize.common.network.api.model.store.Pagination;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StoreJsonObjectFactory {

    private static final String TAG = StoreJsonObjectFactory.class.getSimpleName();
    private static final ObjectMapper mapper;
    private static final String PAGINATION = "pagination";
    private static final String STORES = "stores";

    /**
     * Number of stores buffered before each addStores call; for example, 160 stores are written as
     * 75, 75 and a final 10.
     */
    private static final int STORE_BATCH_SIZE = 75;

    static {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static StoreList getStoreList(Context context, byte[] data) {
        // By default the stored stores are not removed before parsing.
        return getStoreList(context, data, false);
    }

    public static StoreList getStoreList(Context context, byte[] data, boolean refreshDatabase) {

        JsonFactory fac;
        JsonParser parser;

        // Extract the Stores out of the JSON data

        Pagination pagination = null;
        List<Store> stores = new ArrayList<>();
        List<Store> nonSavedStores = new ArrayList<>();
        if (data != null) {
            Log.d(TAG, "++++++++ JSON TO STORE CREATION ++++++++");
            DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);

            if (refreshDatabase) {
                databaseModel.removeAllStores();
            }

            try {
                fac = new JsonFactory();
                parser = fac.createParser(data);
                parser.nextToken();
                Store store;
                // The empty body only advances the parser until the current name is "stores" or
                // the input ends.
                while (!STORES.equals(parser.getCurrentName()) && (parser.nextToken() != null)) {

                }
                // Moves from the field name onto the array start, so the nextValue call in the
                // loop lands on each element.
                parser.nextValue();
                while (parser.nextValue() == JsonToken.START_OBJECT) {
                    store = mapper.readValue(parser, Store.class);
                    stores.add(store);
                    nonSavedStores.add(store);
                    // Stores are written to the database in batches
                    if (nonSavedStores.size() == STORE_BATCH_SIZE) {
                        databaseModel.addStores(nonSavedStores.toArray(new Store[nonSavedStores.size()]));
                        nonSavedStores.clear();
                    }
                }
                // Writes the remainder that is smaller than a full batch.
                if (nonSavedStores.size() > 0) {
                    databaseModel.addStores(nonSavedStores.toArray(new Store[nonSavedStores.size()]));
                }
                Log.d(TAG, "++++++++\nStores JSON parsing complete\n++++++++");
                // Skip forward to the pagination field
                while (!PAGINATION.equals(parser.getCurrentName()) && (parser.nextToken() != null)) {

                }

                parser.nextValue(); //go to the start of the value
                pagination = mapper.readValue(parser, Pagination.class);
                if (pagination != null) {
                    Log.d(TAG, "++++++++\nPagination JSON parsing complete\n++++++++");
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (refreshDatabase) {
            BusProvider.getInstance().post(new CompletedStoresUpdateOnDisk());
        }

        // The list holds every parsed store, including those in the final partial batch;
        // pagination stays null if it was not read.
        return new StoreList(stores, pagination);
    }

}
