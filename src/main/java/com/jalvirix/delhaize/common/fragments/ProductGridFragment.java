/*
 * Shows the catalogue's product categories as a grid whose first tile is always a promotions
 * entry, followed by the categories that have products. refreshGridData takes categories from a
 * completed request event or from the categories already held by the CatalogModel, filters them,
 * and either rebuilds the adapter or asks the model for the top-level categories. The answer comes
 * back through the Otto subscriber, which loops back into refreshGridData on the UI thread. Taps
 * on a tile go through onItemClick to the registered ProductGridFragmentListener, which gets
 * promotions, a product list or a subcategory index.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.CategoryThumbs;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCategoriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Fragment displaying a grid of product categories, with a promotions entry first.
 */
public class ProductGridFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Root view inflated in onCreateView; the grid, error and loading views are looked up inside
     * it.
     */
    private View parent;

    private GridView gridView;

    /**
     * Replaced by a new adapter each time refreshGridData decides to show content, so getItem
     * always reads the latest grid.
     */
    private ProductGridAdapter adapter;

    private ProductGridFragmentListener productGridFragmentListener;

    /**
     * Looked up again on every refresh; onErrorViewRetryClick relies on it having been set by an
     * earlier refresh.
     */
    private CatalogModel catalogModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The error, loading and content view ids are registered before the first refresh, because
        // refreshGridData switches between those views straight away.
        parent = inflater.inflate(R.layout.fragment_product_grid, null);
        gridView = (GridView) parent.findViewById(R.id.category_grid_fragment);
        //Mark the LayoutResources
        setErrorViewLayoutResource(R.id.error_view);
        setLoadingViewLayoutResource(R.id.loading_view);
        setContentViewLayoutResource(R.id.category_grid_fragment);
        refreshGridData(null);
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume shows categories the model fetched while the fragment was paused,
        // or starts a new request when there are too few.
        refreshGridData(null);
    }

    @Subscribe
    public void getCategoriesComplete(final GetCategoriesCompleteEvent completeEvent) {
        // Otto may deliver the event off the main thread, and refreshGridData touches views, so
        // the work is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshGridData(completeEvent);
            }
        });
    }

    @Subscribe
    public void handleNetworkError(final NetworkErrorEvent errorEvent) {
        // Only errors from the categories request are shown here; network errors from other
        // requests are ignored by this fragment.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCategoriesCompleteEvent.class)) {
            handleGenericUnknownError(errorEvent);
        }

    }

    public void setProductGridFragmentListener(ProductGridFragmentListener onItemClickListener) {
        this.productGridFragmentListener = onItemClickListener;
    }

    private ProductGroupCategory getItem(int position) {
        return adapter.getItem(position);

    }

    /**
     * A null event means the call came from this fragment rather than from a finished request, so
     * the model's cached categories are used.
     */
    public void refreshGridData (GetCategoriesCompleteEvent completeEvent){
        catalogModel = (CatalogModel) ((BaseDelhaizeApplication) getActivity()
                .getApplication()).getModel(CatalogModel.class);

        ProductGroupCategory[] categories = null;
        ArrayList<ProductGroupCategory> validCategories =  new ArrayList<ProductGroupCategory>();
        // Event categories are used only when the event answers the "get_categories" request; any
        // other completed event falls back to the model's cache but still counts as completed
        // below.
        if(completeEvent!=null && "get_categories".equals(completeEvent.getRequestKey()))
            categories = completeEvent.getCategories();
        else
            categories = catalogModel.getRetrievedCategories("get_categories");
        displayLoadingView(getView());
        if(categories!= null){
            //Filter not valid  categories
            removeCategoriesWithEmptyProducts(validCategories, categories);
        }
        // The grid is built with more than one usable category, or once a request has completed;
        // otherwise the top-level categories are requested.
        if(validCategories.size() > 1 || completeEvent != null) {
            displayContentView(getView());
            adapter = new ProductGridAdapter(getActivity(),  validCategories.toArray(
                    new ProductGroupCategory[validCategories.size()]), this);
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(adapter);
        }else{
            //Not enough categories available, request them
            catalogModel.getTopLevelCategories();
        }

    }
    /**
     * Remove all cat that have no products inside
     *
     * @param validCategories
     * @param notFilteredCategories
     */
    private void removeCategoriesWithEmptyProducts(ArrayList<ProductGroupCategory> validCategories, ProductGroupCategory[] notFilteredCategories) {
       // Keeps only non-null categories whose count is above zero; for example, counts of 5, 0 and
       // 3 give a list of two categories, in their original order.
       int count = notFilteredCategories.length;
       for(int i=0; i<count; i++){
           if(notFilteredCategories[i]!=null && notFilteredCategories[i].getCount()>0)
               validCategories.add(notFilteredCategories[i]);

       }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (productGridFragmentListener != null) {
            // Position 0 is the promotions tile, so it has no category behind it and getItem would
            // return null.
            if(pos==0)
                productGridFragmentListener.promotionsSelected();
            else{
                String title = getItem(pos).getCategoryLocalizedName(getActivity());
                String titleNonLocalised = getItem(pos).getName();
                // Index of the category in the list without the promotions tile; for example, the
                // tile at position 3 gives increment 2.
                int increment = pos-1;
                // A non-null but empty subcategory array opens the product list directly; a null
                // array or one with entries goes to subcategory selection.
                if(getItem(pos).getSubCategories()!=null && getItem(pos).getSubCategories().length == 0)
                    productGridFragmentListener.goToProductList(title, getItem(pos));
                else
                    productGridFragmentListener.subCategorySelected(title, titleNonLocalised, increment);
            }
        }
    }

    @Override
    public void onErrorViewRetryClick() {
        // Shows the loading view and asks for the categories again; the answer comes back through
        // getCategoriesComplete.
        displayLoadingView(getView());
        catalogModel.getTopLevelCategories();
    }

    /**
     * Adapter for the grid, with one extra leading tile for promotions, so adapter positions are
     * one ahead of category indices.
     */
    private static class ProductGridAdapter extends BaseAdapter implements View.OnClickListener {

        Context context;
        AdapterView.OnItemClickListener onItemClickListener;
        FontManager fontManager;
        ArrayList<ProductGroupCategory> categories;


        public ProductGridAdapter(Context context, ProductGroupCategory[] objects,
                                  AdapterView.OnItemClickListener onItemClickListener) {
            // The font manager is read from the application context, so the context passed in must
            // belong to a BaseDelhaizeApplication.
            initialiseCategories(objects);
            this.context = context;
            fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Copies the categories into the adapter; every category is currently kept
         * @param objects
         */
        private void initialiseCategories(ProductGroupCategory[] objects) {
            categories = new ArrayList<ProductGroupCategory>();
            for(ProductGroupCategory category : objects){
                // Starts as true and is only ever set to true, so the subcategory loop cannot
                // exclude a category.
                boolean hasSubCategoryProducts = true;
                // A null subcategory array is treated as having no subcategories.
                if(category.getSubCategories() != null)
                for(ProductGroupCategory subCategory : category.getSubCategories()){
                    if(subCategory.getSubCategories() != null && subCategory.getSubCategories().length>0)
                        hasSubCategoryProducts = true;
                }
                if(hasSubCategoryProducts)
                    categories.add(category);
            }
        }

        @Override
        public int getCount() {
            // One more than the number of categories to leave room for the promotions tile; with
            // no categories the grid still shows that single tile.
            return categories.size()+1;
        }

        @Override
        public ProductGroupCategory getItem(int position) {
            // Maps position p to category p-1, and returns null for the promotions tile at
            // position 0.
            return position>0?categories.get(position-1):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductGroupCategory category = getItem(position);
            ViewHolder vh;
            // A recycled view already carries its ViewHolder in its tag and has had its font set,
            // so inflation and lookups run only for new views.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.grid_item_category, null);
                vh = new ViewHolder();
                vh.image = (ImageView) convertView.findViewById(R.id.grid_item_category_image);
                vh.text = (TextView) convertView.findViewById(R.id.grid_item_category_text);
                fontManager.setFont(convertView);
                convertView.setTag(vh);
            } else {
                    vh = (ViewHolder) convertView.getTag();
            }
            // Both the downloaded thumbnail and the placeholder images are resized to these
            // dimensions and centred inside them.
            int targetWidth= (int) context.getResources().getDimension(R.dimen.product_list_item_img_width);
            int targetHeight=(int) context.getResources().getDimension(R.dimen.product_list_item_img_height);
            String title ="";
            if(position>0){
                title =category.getCategoryLocalizedName(parent.getContext());
                CategoryThumbs[] categoryThumbs = category.getCategoryThumbs();
                String imageUrlNotSelected = getImageUrl(categoryThumbs, context);
                if(imageUrlNotSelected!=null)
                    Picasso.with(context).load(imageUrlNotSelected).resize(targetWidth, targetHeight).centerInside().into(vh.image);
                else
                    Picasso.with(context).load(R.drawable.placeholder_pr_list).resize(targetWidth, targetHeight).centerInside().into(vh.image);
            }
            else{
                title = context.getString(R.string.mobile___iphoneandroid___swipemenu___promotions);
                Picasso.with(context).load(R.drawable.prdlist_inactive_promo).resize(targetWidth, targetHeight).centerInside().into(vh.image);
            }
            vh.text.setText(title);
            // The tile handles its own clicks and forwards them to the fragment with a null
            // AdapterView, the tile position and the view's id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, view, position, view.getId());
                    }
                }
            });
            return convertView;
        }

        @Override
        public void onClick(View view) {
            //Clicks are handled through onItemClick

        }


        private static class ViewHolder {
            ImageView image;
            TextView text;
        }

        private String getImageUrl(CategoryThumbs[] categoryThumbs, Context context){
                if(categoryThumbs!=null){
                    String formatType = estabilishResolutionImage();
                    int lenCategoryThumbs=categoryThumbs.length;
                    String url = null;
                    for(int i=0; i<lenCategoryThumbs; i++){
                        if(categoryThumbs[i].getFormat().equalsIgnoreCase(formatType)) {
                            String imgHost = context.getString(R.string.image_end_point_host);
                            url = "http://"+imgHost+categoryThumbs[i].getUrl();
                                return url;
                        }
                    }
                }
                return null;
        }

        /**
         * Low and medium density screens get the low variant; every other density, including
         * unknown ones, keeps the high variant.
         */
        private String estabilishResolutionImage() {
        String desiredImageRes = "app-not-selected-high";
            switch (DeviceUtils.getDeviceDensityDpi(context)){
                case DisplayMetrics.DENSITY_MEDIUM:
                case DisplayMetrics.DENSITY_LOW:
                    desiredImageRes = "app-not-selected-low";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                case DisplayMetrics.DENSITY_XHIGH:
                case DisplayMetrics.DENSITY_HIGH:
                default:
                    break;
            }
        return desiredImageRes;
        }

    }


	/**
     * Interface which is implemented by all products list listener
     */
    public interface ProductGridFragmentListener {

        public void goToProductList(String title, ProductGroupCategory category);


        public void subCategorySelected(String title, String titleNonLocalised, int increment);

        public void promotionsSelected();
    }




}
