/*
 * Supplies store address suggestions to an autocomplete dropdown. Typed text of two or more
 * characters goes into one reusable store query, and the database model answers that query on the
 * filter's worker thread. The resulting address array replaces the displayed list. Rows are served
 * from that single array, and the filter turns a picked address back into the text placed in the
 * field. The query object is created once and changed on each search, so it holds the last search
 * term of two or more characters.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.store.StoreAddress;

/**
 * Dropdown adapter for store search. Each row and each picked value reads "postcode - city", and
 * the whole list is swapped in publishResults.
 */
public class SearchStoreListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final DatabaseModel databaseModel;
    private final StoreModel storeModel;
    private StoreListRequestQuery storeQuery;
    /**
     * Null until the first search that finds at least one store; getCount and getItem treat null
     * as an empty list.
     */
    private StoreAddress[] listDisplaying;

    public SearchStoreListAdapter(Context context) {
        this.context = context;
        databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        storeModel = (StoreModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
        // One query is built here and reused by every filter pass, so the collection-only setting
        // made on the next line carries into each later search.
        storeQuery = new StoreListRequestQuery(storeModel);
        storeQuery.setOnlyCollection(false);
    }

    @Override
    public int getCount() {
        return listDisplaying == null ? 0 : listDisplaying.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or beyond the array length return null instead of throwing, and getView
        // then leaves the row text untouched.
        return listDisplaying != null && position < listDisplaying.length ? listDisplaying[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults;
                // @- check the length is at least 2  -@
                if (constraint != null && constraint.length() >= 2) {
                    // The term is written into the shared query before the lookup reads it.
                    storeQuery.setSearch(constraint.toString());

                    // Filtering runs on a worker thread; the lookup runs here and the list is
                    // swapped later in publishResults on the main thread.
                    StoreAddress[] found = databaseModel.getStoreAddresses(storeQuery);

                    filterResults = new FilterResults();
                    filterResults.values = found;
                    if (found != null) {
                        filterResults.count = found.length;
                    } else {
                        filterResults.count = 0;
                    }
                } else {
                    // Input that is too short yields empty results whose count is 0 by default, so
                    // publishResults ignores it.
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A search with no matches leaves the previously shown list in place; only a
                // non-empty result replaces listDisplaying.
                if (results != null && results.count > 0) {
                    // @-  update dropdown with the found stores -@
                    listDisplaying = (StoreAddress[]) results.values;
                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                StoreAddress address = (StoreAddress) resultValue;
                return getAddressText(address);
            }
        };
        return filter;
    }

    /**
     * For postal code 1000 and town Brussels this yields "1000 - Brussels"; a null field shows as
     * the text null through string concatenation.
     */
    private String getAddressText(StoreAddress address) {
        // @- return stores in format 'postcode - city '-@
        return address.getPostalCode() + " - " + address.getTown();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView rowView;
        if (convertView == null) {
            // New rows are inflated without a parent and get the application font once; recycled
            // rows already carry it.
            rowView = (TextView) View.inflate(context, R.layout.list_item_auto_complete_search_store, null);
            BaseDelhaizeApplication app = (BaseDelhaizeApplication) context.getApplicationContext();
            app.getFontManager().setFont(rowView);
        } else {
            rowView = (TextView) convertView;
        }
        final StoreAddress address = (StoreAddress) getItem(position);
        if (address != null) {
            rowView.setText(getAddressText(address));
        }
        return rowView;
    }
}
