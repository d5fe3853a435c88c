/*
 * Shows a store's services in a RecyclerView, capped at eight rows, with each row bound by
 * ServiceViewHolder from the matching list entry.
 */
package com.jalvirix.delhaize.common.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.store.StoreService;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceViewHolder> {

    /**
     * getItemCount returns at most this many rows, so entries from index 8 onward are never bound.
     */
    private static final int MAX_SERVICES = 8;
    private List<StoreService> serviceList = new ArrayList<>();

    public void setServiceList(List<StoreService> serviceList) {
        // Replaces the list reference and redraws every row; a null list gives zero rows.
        this.serviceList = serviceList;
        notifyDataSetChanged();
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_service, parent, false);

        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        holder.bind(serviceList.get(position));
    }

    @Override
    public int getItemCount() {
        return serviceList == null ? 0 : serviceList.size() <= MAX_SERVICES ? serviceList.size() : MAX_SERVICES;
    }
}
