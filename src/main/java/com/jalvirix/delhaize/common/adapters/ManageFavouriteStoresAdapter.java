/*
 * Lists favourite stores from an array, each row showing the store description and two address
 * lines. Tapping the remove icon passes the store's code to the remove listener, and tapping the
 * row passes the whole Store to the fragment's listener. Either listener may be null, in which
 * case that tap does nothing. A null array gives an empty list, and setStores swaps in a new array
 * and refreshes the list while ignoring null.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.ManageFavouriteStoresFragment;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreAddress;
import com.jalvirix.delhaize.common.utils.FontManager;

/**
 * Adapter for the list of favourite stores
 */
public class ManageFavouriteStoresAdapter extends BaseAdapter {

    /**
     * Implemented by the caller to remove the row's store, identified by its code.
     */
    public interface OnRemoveStoreClickListener {

        void onRemoveStoreClicked(String storeCode);
    }

    private Context context;
    private Store[] stores;
    private ManageFavouriteStoresFragment.OnFavStoresClickListener onFavStoresClickListener;
    private OnRemoveStoreClickListener onRemoveStoreListener;
    private FontManager fontManager;

    public ManageFavouriteStoresAdapter(Context context, Store[] storesList,
                                        ManageFavouriteStoresFragment.OnFavStoresClickListener favStoresClickListener,
                                        OnRemoveStoreClickListener removeStoreListener) {
        // The cast needs the application context to be a BaseDelhaizeApplication; any other
        // application class makes it throw ClassCastException.
        fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
        this.context = context;
        this.stores = storesList;
        this.onFavStoresClickListener = favStoresClickListener;
        this.onRemoveStoreListener = removeStoreListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_manage_fav_store, null);
            holder.title = (TextView) convertView.findViewById(R.id.store_name_title);
            holder.addressLine1 = (TextView) convertView.findViewById(R.id.store_address1_title);
            holder.addressLine2 = (TextView) convertView.findViewById(R.id.store_address2_title);
            holder.removeFromFavourites = (ImageView) convertView.findViewById(R.id.list_item_select_favourite);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.fav_stores_item_root);

            // Fonts are applied only on inflation; recycled rows keep them.
            fontManager.setFont(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // listeners are set on every call so a recycled row acts on its current position
        holder.removeFromFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRemoveStoreListener != null) {
                    onRemoveStoreListener.onRemoveStoreClicked(getItem(position).getCode());
                }
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFavStoresClickListener != null) {
                    onFavStoresClickListener.onStoreItemClicked(getItem(position));
                }
            }
        });

        // getItem gives null when the array is null or the position is past its end, and the row
        // then keeps its previous text.
        Store currentStore = getItem(position);
        if (currentStore != null) {
            StoreAddress address = currentStore.getAddress();
            holder.title.setText(currentStore.getDescription());
            // Joined with single spaces. A missing second line or town is left out.
            holder.addressLine1.setText(address.getLine1() + " " + (address.getLine2() != null ? address.getLine2() : ""));
            // For example, postal code 1000 with a null town shows "1000 " with a trailing space.
            holder.addressLine2.setText(address.getPostalCode() + " " + (address.getTown() != null ? address.getTown() : ""));
        }


        return convertView;
    }

    @Override
    public int getCount() {
        // Stays 0 when no array was given.
        int count = 0;
        if (stores != null) {
            count = stores.length;
        }
        return count;
    }

    @Override
    public Store getItem(int position) {
        Store store = null;
        if (stores != null && position < stores.length) {
            store = stores[position];
        }
        return store;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setStores(Store[] favStores) {
        // A null argument is ignored, so the previous stores stay and no refresh happens.
        if (favStores != null) {
            this.stores = favStores;
            notifyDataSetChanged();
        }
    }

    /**
     * Views looked up once at inflation and reused through the tag.
     */
    private static class ViewHolder {
        LinearLayout rootView;
        TextView title;
        TextView addressLine1;
        TextView addressLine2;
        ImageView removeFromFavourites;
    }
}
