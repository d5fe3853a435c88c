/*
 * Lays out one gallery cell per ProductGroupCategory, showing its localized name above a thumbnail
 * that Picasso loads and scales to a fixed size. getView reuses recycled cells through the
 * ViewHolder kept in each view's tag and asks getImageUrl for a thumbnail URL. getImageUrl picks
 * the thumbnail whose format matches the screen density, via estabilishResolutionImage.
 * selectedPosition is the only state changed after construction; setSelectedPosition updates it
 * and triggers a redraw so the bold label follows the selection.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.catalog.CategoryThumbs;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.squareup.picasso.Picasso;

public class SubCategoryGalleryAdapter extends ArrayAdapter<ProductGroupCategory> implements SpinnerAdapter {

    private static final String IMAGE_RES_LOW = "app-not-selected-low";
    private static final String IMAGE_RES_HIGH = "app-not-selected-high";

    private static final String HTTP_PROTOCOL = "http://";

    /**
     * Cached child views of one cell, stored in the cell's tag so recycled cells skip
     * findViewById.
     */
    private static class ViewHolder {
        TextView text;
        ImageView image;
    }

    /**
     * Cell width in pixels, read once from the dimension resource and applied to every newly
     * inflated cell.
     */
    private int childWidth;
    private FontManager fontManager;
    private int selectedPosition;

    /**
     * Passes -1 as the layout id because getView inflates its own layout. The application context
     * must be a BaseDelhaizeApplication, or the cast throws ClassCastException.
     */
    public SubCategoryGalleryAdapter(Context context, ProductGroupCategory[] objects) {
        super(context, -1, objects);
        Resources res = context.getResources();
        childWidth = (int) res.getDimension(R.dimen.sub_category_gallery_item_width);
        selectedPosition = 0;
        fontManager = ((BaseDelhaizeApplication)context.getApplicationContext()).getFontManager();
    }

    /**
     * Only the index is stored; notifyDataSetChanged makes the gallery call getView again, which
     * moves the bold style to the new position.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = getContext();
        ViewHolder ViewHolder = null;
        int targetWidth = (int)context.getResources().getDimension(R.dimen.sub_category_gallery_image_width);
        int targetHeight = (int)context.getResources().getDimension(R.dimen.sub_category_gallery_image_height);

        if (convertView == null) {
            // The view is inflated with no parent, so its width has to be set explicitly on the
            // next line using Gallery.LayoutParams.
            convertView = (LinearLayout) View.inflate(context, R.layout.category_gallery_title, null);
            convertView.setLayoutParams(new Gallery.LayoutParams(childWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewHolder = new ViewHolder();
            ViewHolder.text = (TextView) convertView.findViewById(R.id.sub_category_gallery_item_text);
            ViewHolder.image = (ImageView) convertView.findViewById(R.id.sub_category_gallery_item_image);
            // Fonts are applied only when a cell is first created; recycled cells keep the font
            // set here.
            fontManager.setFont(convertView);
            convertView.setTag(ViewHolder);

        } else {
            ViewHolder = (ViewHolder) convertView.getTag();
        }

        ProductGroupCategory category = getItem(position);
        ViewHolder.text.setText(category.getCategoryLocalizedName(getContext()));
        // A null result means there are no thumbnails or none has the wanted format, and the
        // placeholder drawable is loaded instead.
        String urlImageSubCategories = getImageUrl(category.getCategoryThumbs(), context);

        if (urlImageSubCategories!=null) {
            Picasso picasso = Picasso.with(context);
            // Both branches resize to the same image dimensions and center-crop, so cells with and
            // without a thumbnail line up.
            picasso.load(urlImageSubCategories).resize(targetWidth, targetHeight).centerCrop().into(ViewHolder.image);

        } else {
            Picasso.with(context).load(R.drawable.placeholder_pr_list).resize(targetWidth, targetHeight).centerCrop().into(ViewHolder.image);
        }


        // Both branches are needed because a recycled view may still be bold from another
        // position.
        if (position == selectedPosition) {
            ViewHolder.text.setTypeface(ViewHolder.text.getTypeface(), Typeface.BOLD);
        } else {
            // Typeface.create derives the regular style from the current family, so a typeface
            // left bold by another position is replaced.
            ViewHolder.text.setTypeface(Typeface.create(ViewHolder.text.getTypeface(), Typeface.NORMAL));
        }

        // getDimension already returns pixels, so the size is applied in pixel units to avoid
        // scaling it twice.
        ViewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.category_gallery_text_size));
        return convertView;
    }

    private String getImageUrl(CategoryThumbs[] categoryThumbs, Context context){
        String urlImageLogo = null;
        if(categoryThumbs != null){
            String formatType = estabilishResolutionImage(context);
            int lenCategoryThumbs = categoryThumbs.length;
            for(int count = 0; count<lenCategoryThumbs; count++){
                if(categoryThumbs[count].getFormat().equalsIgnoreCase(formatType)){
                    String  imgHost = context.getString(R.string.image_end_point_host);
                    urlImageLogo = HTTP_PROTOCOL + imgHost + categoryThumbs[count].getUrl();
                    break;
                }
            }
        }
        return  urlImageLogo;
    }



    /**
     * Low and medium densities pick the low-resolution format; every other density value from
     * DeviceUtils, including high and above, falls to the high-resolution format.
     */
    private String estabilishResolutionImage(Context context){
        String desiredImageRes;

        switch (DeviceUtils.getDeviceDensityDpi(context)){
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                desiredImageRes = IMAGE_RES_LOW;
                break;
            default:
                desiredImageRes =IMAGE_RES_HIGH;
        }
        return desiredImageRes;
    }
}
