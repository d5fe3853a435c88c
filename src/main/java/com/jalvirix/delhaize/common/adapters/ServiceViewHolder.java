/*
 * Binds one store service to a row whose root view is a DrawableSizedTextView, putting the
 * service's icon on the left and its name as the text.
 */
package com.jalvirix.delhaize.common.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.network.api.model.store.StoreService;
import com.jalvirix.delhaize.common.utils.StoreServiceUtil;
import com.jalvirix.delhaize.common.views.DrawableSizedTextView;

public class ServiceViewHolder extends RecyclerView.ViewHolder {

    public ServiceViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(StoreService item) {
        DrawableSizedTextView serviceView = (DrawableSizedTextView) itemView;
        Integer icon = StoreServiceUtil.getServiceIcon(item.getCode());

        // When no icon is mapped for the code, the left drawable is cleared, so a recycled row
        // does not keep an earlier service's icon.
        serviceView.setCompoundDrawablesWithIntrinsicBounds(icon == null ?
                null : ContextCompat.getDrawable(BaseDelhaizeApplication.getInstance(), icon), null, null, null);
        serviceView.setText(item.getName());
    }
}
