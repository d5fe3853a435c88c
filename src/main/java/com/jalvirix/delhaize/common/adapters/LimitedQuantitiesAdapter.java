/*
 * Array adapter over strings that inflates a limited-quantities row. It caches the row's two
 * images and four text views in a holder stored as the view tag, and reuses that holder when the
 * list passes back a recycled row.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;

public class LimitedQuantitiesAdapter extends ArrayAdapter<String> {

    public LimitedQuantitiesAdapter(Context context, String[] objects) {
        // The resource id is -1 because getView is overridden and inflates its own layout, so the
        // superclass's default inflation is never used.
        super(context, -1, objects);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_limited_quantities_list, null);
            holder = new ViewHolder();
            holder.productImage = (ImageView) convertView.findViewById(R.id.confirm_order_brand_img);
            holder.recycleImage = (ImageView) convertView.findViewById(R.id.confirm_order_recycle);
            holder.brandName = (TextView) convertView.findViewById(R.id.confirm_order_brand_name);
            holder.productName = (TextView) convertView.findViewById(R.id.confirm_order_product_name);
            holder.productWeight1 = (TextView) convertView.findViewById(R.id.confirm_order_weight_1);
            holder.productWeight2 = (TextView) convertView.findViewById(R.id.confirm_order_weight_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Filled once per inflated row and read back from the tag on reuse.
     */
    private static class ViewHolder {
        TextView brandName;
        TextView productName;
        ImageView productImage;
        ImageView recycleImage;
        TextView productWeight1;
        TextView productWeight2;
    }
}
