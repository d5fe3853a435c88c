/*
 * Lays out product images as a vertical column of clickable thumbnails and tracks which one is
 * selected. addThumbnails replaces the children with one ImageView per Image, keeping the Image in
 * the view's tag. It then waits for the next global layout, since the thumbnails' pixel size is
 * only known once they are measured. onGlobalLayout loads every image through Picasso at the first
 * thumbnail's size. A tap marks that view selected, clears the one held before in
 * mProductThumbnailSelected, and passes its Image to the listener.
 */
package com.jalvirix.delhaize.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductThumbnailsView extends LinearLayout
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private OnProductThumbnailListener mProductThumbnailListener;
    /**
     * The single view currently in the selected state, or null before any selection; its tag is
     * the selected Image.
     */
    private ImageView mProductThumbnailSelected;

    public interface OnProductThumbnailListener {
        void onProductThumbnailSelected(Image thumbnail);
    }

    public ProductThumbnailsView(Context context) {
        super(context);
        initialise();
    }

    public ProductThumbnailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ProductThumbnailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProductThumbnailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialise();
    }

    private void initialise() {
        // Vertical, so thumbnails stack one below another.
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addThumbnails(List<Image> thumbnails) {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        for (Image thumbnail : thumbnails) {
            ImageView thumbnailImageView = createThumbnailImageView(thumbnail);
            addView(thumbnailImageView);
        }

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws on use, so the listener is only added
        // to a live one.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
    }

    public int getProductThumbnailId(int position) {
        Image thumbnail = getProductThumbnail(position);
        // Falls back to 0 for a position with no thumbnail.
        return thumbnail != null ? thumbnail.getGalleryIndex() : 0;
    }

    public Image getProductThumbnail(int position) {
        Image thumbnail = null;

        // Out-of-range positions, including any position on an empty view, yield null.
        if (position >= 0 && position < getChildCount()) {
            ImageView thumbnailImageView = (ImageView) getChildAt(position);
            thumbnail = (Image) thumbnailImageView.getTag();
        }

        return thumbnail;
    }

    public void setSelectedThumbnail(int position) {
        int numThumbnails = getChildCount();

        // Out-of-range positions leave the selection as it is.
        if (position >= 0 && position < numThumbnails) {
            ImageView thumbnailImageView = (ImageView) getChildAt(position);
            setSelectedThumbnail(thumbnailImageView);
        }
    }

    public void setSelectedThumbnail(String thumbnailId) {
        for (int i = 0; i < getChildCount(); i++) {
            // Matches the gallery index as a decimal string, so "3" selects the first child whose
            // Image has gallery index 3 and later matches are skipped; thumbnailId must not be
            // null, as equals is called on it.
            if (thumbnailId.equals(String.valueOf(getProductThumbnailId(i)))) {
                setSelectedThumbnail(i);
                break;
            }
        }
    }

    private void setSelectedThumbnail(ImageView thumbnailImageView) {
        // Deselecting the previous view first keeps at most one thumbnail selected.
        if (mProductThumbnailSelected != null) {
            mProductThumbnailSelected.setSelected(false);
        }

        thumbnailImageView.setSelected(true);
        mProductThumbnailSelected = thumbnailImageView;
    }

    public Image getSelectedThumbnail() {
        return mProductThumbnailSelected != null ? (Image) mProductThumbnailSelected.getTag() : null;
    }

    public void setOnProductThumbnailListener(OnProductThumbnailListener listener) {
        mProductThumbnailListener = listener;
    }

    private ImageView createThumbnailImageView(Image thumbnail) {
        int thumbnailHeight;

        thumbnailHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.product_details_thumbnail_height);

        ImageView thumbnailImageView = new ImageView(getContext());

        // Each thumbnail gets full width and the same fixed height, which is why onGlobalLayout
        // can size every image from the first one.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailHeight);
        thumbnailImageView.setLayoutParams(params);
        thumbnailImageView.setBackgroundResource(R.drawable.product_thumbnail_border_bg_selector);

        // The tag carries the Image, so lookups and clicks need no separate list.
        thumbnailImageView.setTag(thumbnail);
        thumbnailImageView.setOnClickListener(this);

        return thumbnailImageView;
    }

    private void bindThumbnails(int width, int height) {
        int numThumbnails = getChildCount();

        for (int i = 0; i < numThumbnails; i++) {
            ImageView thumbnailImageView = (ImageView) getChildAt(i);
            Image thumbnail = (Image) thumbnailImageView.getTag();
            bindThumbnailImageView(thumbnailImageView, thumbnail, width, height);
        }
    }

    private void bindThumbnailImageView(ImageView thumbnailImageView,
                                        Image thumbnail,
                                        int width, int height) {
        // An Image without a URL still gets the placeholder, scaled the same way, so each slot
        // shows something.
        if (thumbnail.getUrl() != null) {
            String thumbnailImageUrl = thumbnail.getAbsoluteUrl(getContext().getApplicationContext());

            // resize with centerInside scales the picture to fit within the thumbnail without
            // cropping, keeping its aspect ratio.
            Picasso.with(getContext()).load(thumbnailImageUrl)
                    .placeholder(R.drawable.placeholder_prd_detail)
                    .resize(width, height).centerInside().into(thumbnailImageView);
        } else {
            Picasso.with(getContext()).load(R.drawable.placeholder_prd_detail)
                    .resize(width, height).centerInside().into(thumbnailImageView);
        }
    }

    private void onThumbnailSelected(ImageView thumbnailImageView) {
        setSelectedThumbnail(thumbnailImageView);

        Image thumbnail = (Image) thumbnailImageView.getTag();

        if (mProductThumbnailListener != null) {
            mProductThumbnailListener.onProductThumbnailSelected(thumbnail);
        }
    }

    @Override
    public void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists from Jelly Bean on, while older releases only have
        // the deprecated name; removing first makes the load run once per addThumbnails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        // An empty list leaves nothing to bind.
        if (getChildCount() > 0) {
            ImageView thumbnailImageView = (ImageView) getChildAt(0);
            int thumbnailWidth = thumbnailImageView.getWidth();
            int thumbnailHeight = thumbnailImageView.getHeight();

            bindThumbnails(thumbnailWidth, thumbnailHeight);
        }
    }

    @Override
    public void onClick(View v) {
        // Only thumbnails are given this listener, so any ImageView here is one of them.
        if (v instanceof ImageView) {
            onThumbnailSelected((ImageView) v);
        }
    }
}
