/*
 * Supplies search suggestions for an auto-complete field. The filter asks DatabaseModel for
 * products that match the typed text. Its results step then stores that text and replaces the
 * displayed array. getView shows each product's manufacturer as the title and its name as the
 * subtitle. In both, the first case-insensitive occurrence of the typed text is bolded.
 */
package com.jalvirix.delhaize.common.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.utils.FontManager;

public class SearchListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private SearchProductFilter mFilter;
    private final DatabaseModel databaseModel;
    private Product[] listDisplaying;
    /**
     * Set from the last published constraint and used only to choose the bold range.
     */
    private String currentFilterText;

    public SearchListAdapter(Context context) {
        this.context = context;
        BaseDelhaizeApplication application = (BaseDelhaizeApplication) context.getApplicationContext();
        this.databaseModel = application.getModel(DatabaseModel.class);
    }

    public void setItems(Product[] listDisplaying){
        this.listDisplaying = listDisplaying;
        notifyDataSetChanged();
    }

    public void updateCurrentFilterText(CharSequence filter) {
        currentFilterText = (filter != null) ? filter.toString() : null;
    }

    @Override
    public int getCount() {
        return listDisplaying == null ? 0 : listDisplaying.length;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a missing array yield null, which getView skips.
        return listDisplaying != null && position < listDisplaying.length? listDisplaying[position]:null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // Created lazily and reused for all later requests.
            mFilter = new SearchProductFilter();
        }
        return mFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // New rows get their holder and fonts once; recycled rows reuse the holder from the
            // tag.
            convertView = View.inflate(context, R.layout.list_item_auto_complete_search, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.search_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.search_subtitle);
            BaseDelhaizeApplication application = (BaseDelhaizeApplication) context.getApplicationContext();
            FontManager fontManager = application.getFontManager();
            fontManager.setFont(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Product product = (Product) getItem(position);
        if(product != null) {
            showProductLabelAndHighlightConstraintFilter(holder.title, product.getManufacturer());
            showProductLabelAndHighlightConstraintFilter(holder.subTitle, product.getName());
        }
        return convertView;
    }

    @SuppressLint("DefaultLocale")
    private void showProductLabelAndHighlightConstraintFilter(TextView textView, String labelText){
        SpannableStringBuilder ssb = new SpannableStringBuilder(labelText);
        if(filterConstraintAvailable()) {
            // Both strings are lowercased before the search. For example, a label of "Milk" with
            // the text "mi" gives start 0 and end 2, so "Mi" is bolded.
            int startIndex = labelText.toLowerCase().indexOf(currentFilterText.toLowerCase());
            if (startIndex >= 0) {
                int endIndex = startIndex + currentFilterText.length();
                StyleSpan spanBoldPattern = new StyleSpan(Typeface.BOLD);
                // INCLUSIVE_EXCLUSIVE extends the bold span to text inserted at its start but not
                // at its end.
                ssb.setSpan(spanBoldPattern, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private boolean filterConstraintAvailable() {
        // A null or empty filter text means no bolding.
        return (currentFilterText != null && currentFilterText.length() > 0);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's drop-down row comes from getView, so the font is set a second time on the
        // same row.
        View view = super.getDropDownView(position, convertView, parent);
        BaseDelhaizeApplication application = (BaseDelhaizeApplication) context.getApplicationContext();
        FontManager fontManager = application.getFontManager();
        fontManager.setFont(view);
        return view;
    }

    static class ViewHolder{
        TextView title;
        TextView subTitle;
    }

    class SearchProductFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Filter runs this on a worker thread. A null constraint returns empty results whose
            // values are null, so the list is cleared.
            if (constraint != null) {
                Product[] products = databaseModel.getProductsFromSearch(context,constraint.toString());
                results.values = products;
                results.count = products.length;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filter text is stored before setItems notifies the list, so the redrawn rows
            // bold the new text.
            updateCurrentFilterText(constraint);
            setItems((Product[]) results.values);
        }
    }
}
