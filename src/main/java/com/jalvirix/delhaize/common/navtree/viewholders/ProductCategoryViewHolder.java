/*
 * Binds one product-category row of the navigation tree. displayNodeData stores the node's data
 * and the tree's maximum depth in fields, then styles the row by how far the node's depth sits
 * below that maximum. It then calls helpers for the label, selection marker, trailing chevron and
 * separator line. Those helpers read mNodeData and currentTreeMaxDepth instead of taking
 * arguments, so they only give correct results after displayNodeData has assigned both. Icons come
 * from a drawable named by the node's image resource name or, failing that, from Picasso loading
 * the node's image URI, with a local placeholder as fallback.
 */
package com.jalvirix.delhaize.common.navtree.viewholders;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.navtree.CellType;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.navtree.NImageData;
import com.jalvirix.delhaize.common.network.api.model.catalog.CategoryLocalizedName;
import com.squareup.picasso.Picasso;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;

public class ProductCategoryViewHolder extends BaseViewHolder<NData> {

    /**
     * Placeholder inside an image resource name; displayNodeData replaces it with "inactive" for
     * rows at the maximum depth and with "active" for shallower rows to get the drawable name to
     * look up.
     */
    private static final String IC_NAME_INFIX = "XXX";
    private final TextView categoryNameView;
    private final BaseDelhaizeApplication mAppContext;
    private final View lineSeparatorView;
    private final View markerSelectedView;
    private final ViewGroup viewsContainer;
    private NData mNodeData;
    private final ImageView mIconView;

    /**
     * Maximum depth from the latest displayNodeData call, kept so updateLineSeparatorVisibility
     * can compare a node's depth against it.
     */
    private int currentTreeMaxDepth;

    /**
     * Custom data for a category row: updateCellText picks one localized name by the app's
     * language and appends productsCount in parentheses.
     */
    public static class ProductCategoryEntry {
        CategoryLocalizedName[] localizedNames;
        int productsCount;

        public ProductCategoryEntry(CategoryLocalizedName[] localizedNames, int productsCount) {
            this.localizedNames = localizedNames;
            this.productsCount = productsCount;
        }

        public CategoryLocalizedName[] getLocalizedNames() {
            return localizedNames;
        }
    }

    public ProductCategoryViewHolder(View convertView) {
        super(convertView);
        setType(CellType.PRODUCT_CATEGORY_VIEW.getValue());
        viewsContainer = (ViewGroup) convertView.findViewById(R.id.views_container);
        categoryNameView = (TextView) convertView.findViewById(R.id.category_name_view);
        lineSeparatorView = convertView.findViewById(R.id.separator_view);
        markerSelectedView = convertView.findViewById(R.id.marker_selected_view);
        mIconView = (ImageView) convertView.findViewById(R.id.menu_image_view);
        mAppContext = (BaseDelhaizeApplication) convertView.getContext().getApplicationContext();
        mAppContext.getFontManager().setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> aNode, int treeMaxDepth) {
        mNodeData = aNode.getData();
        // Cancels any Picasso load still pending for this icon view, so an image requested for a
        // node bound earlier cannot land after this node's icon is set.
        Picasso.with(mAppContext).cancelRequest(mIconView);

        currentTreeMaxDepth = treeMaxDepth;
        // Only depths from max-3 to max get styled here. For example, with treeMaxDepth 4, depth 4
        // gets the white background, 3 level four, 2 level three and 1 level two, while depth 0
        // keeps whatever background and text colour the holder already had.
        final int nodeDepth = aNode.getDepthLevel();
        if (nodeDepth == currentTreeMaxDepth) {
            viewsContainer.setBackgroundResource(R.drawable.global_nav_white_list_item_bg_selector);
            categoryNameView.setTextColor(mAppContext.getResources().getColorStateList(R.color.menu_text_color_selector));

            // The all-products entry is drawn red and bold. The else branch restores the selector
            // colour and normal style so a holder that showed that entry keeps neither when
            // rebound.
            if (mNodeData.getTextResourceID() == R.string.mobile___mobile___menu___all__products) {
                categoryNameView.setTextColor(Color.RED);
                categoryNameView.setTypeface(categoryNameView.getTypeface(), Typeface.BOLD);
            } else {
                categoryNameView.setTextColor(mAppContext.getResources().getColorStateList(R.color.menu_text_color_selector));
                categoryNameView.setTypeface(Typeface.create(categoryNameView.getTypeface(), Typeface.NORMAL));
            }
            // A named image takes precedence over image data: for example, "ic_fruit_XXX" becomes
            // "ic_fruit_inactive" and is looked up as a drawable in this package.
            if (mNodeData.getImageResourceName() != null) {
                String iconResName = mNodeData.getImageResourceName().replace(IC_NAME_INFIX, "inactive");
                mIconView.setImageResource(getDrawableResId(iconResName));
            } else {
                // inactive state
                updateCategoryIcon(NImageData.IMAGE_TYPE_UNSELECTED, R.drawable.ic_category_placeholder_inactive);
            }
        } else if (nodeDepth == currentTreeMaxDepth - 1) {
            viewsContainer.setBackgroundResource(R.drawable.global_nav_blue_level_four_list_item_bg_selector);
            categoryNameView.setTextColor(mAppContext.getResources().getColor(android.R.color.white));
            if (mNodeData.getImageResourceName() != null) {
                String iconResName = mNodeData.getImageResourceName().replace(IC_NAME_INFIX, "active");
                mIconView.setImageResource(getDrawableResId(iconResName));
            } else {
                // active state
                updateCategoryIcon(NImageData.IMAGE_TYPE_SELECTED, R.drawable.ic_category_placeholder_active);
            }
        } else if (nodeDepth == currentTreeMaxDepth - 2) {
            viewsContainer.setBackgroundResource(R.drawable.global_nav_blue_level_three_list_item_bg_selector);
            categoryNameView.setTextColor(mAppContext.getResources().getColor(android.R.color.white));
            if (mNodeData.getImageResourceName() != null) {
                String iconResName = mNodeData.getImageResourceName().replace(IC_NAME_INFIX, "active");
                mIconView.setImageResource(getDrawableResId(iconResName));
            } else {
                updateCategoryIcon(NImageData.IMAGE_TYPE_SELECTED, R.drawable.ic_category_placeholder_active);
            }
        } else if (nodeDepth == currentTreeMaxDepth - 3) {
            viewsContainer.setBackgroundResource(R.drawable.global_nav_blue_level_two_list_item_bg_selector);
            categoryNameView.setTextColor(mAppContext.getResources().getColor(android.R.color.white));
            if (mNodeData.getImageResourceName() != null) {
                String iconResName = mNodeData.getImageResourceName().replace(IC_NAME_INFIX, "active");
                mIconView.setImageResource(getDrawableResId(iconResName));
            } else {
                updateCategoryIcon(NImageData.IMAGE_TYPE_SELECTED, R.drawable.ic_category_placeholder_active);
            }
        }

        updateCellText();
        updateMarkerVisibility();
        showCaretIfRequired(aNode);
        updateLineSeparatorVisibility(nodeDepth);
    }

    private void updateLineSeparatorVisibility(int nodeDepth) {
        // Leaf here means a node at the maximum depth, unlike showCaretIfRequired, which checks
        // for an empty child list. INVISIBLE keeps the separator's space in the layout.
        final boolean isLeafNode = nodeDepth == currentTreeMaxDepth;
        final int visibility = isLeafNode ? View.VISIBLE : View.INVISIBLE;
        lineSeparatorView.setVisibility(visibility);
    }

    /**
     * With no image data the icon becomes a transparent drawable. With image data but none of
     * imageType, the given placeholder is shown. Otherwise Picasso loads the URI, fitted to the
     * view and scaled inside it without cropping.
     */
    private void updateCategoryIcon(int imageType, int iconResId) {
        if (mNodeData.getImagesData() != null) {
            NImageData imageData = mNodeData.getImageDataByType(imageType);
            if (imageData != null) {
                Picasso.with(mAppContext)
                    .load(imageData.getImageUri())
                    .fit()
                    .centerInside()
                    .into(mIconView);
            } else {
                mIconView.setImageResource(iconResId);
            }
        } else {
            mIconView.setImageResource(R.drawable.ic_menu_transparent);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateCellText() {
        // With no custom data the text resource is used instead; with neither, the label keeps its
        // previous text.
        final ProductCategoryEntry cellData = (ProductCategoryEntry) mNodeData.getCustomData();
        if (cellData != null) {
            final String localizedName = getCategoryLocalizedName(cellData.localizedNames);
            // For example, name "Fruit" with productsCount 12 gives "Fruit (12)".
            final String cellText = String.format("%s (%d)", localizedName, cellData.productsCount);
            categoryNameView.setText(cellText);
        } else if (mNodeData.getTextResourceID() != 0) {
            categoryNameView.setText(mNodeData.getTextResourceID());
        }
    }

    /**
     * A childless node gets the grey chevron on the right. Passing 0 for a position leaves no
     * drawable there, which clears the chevron on parent nodes.
     */
    private void showCaretIfRequired(CommandTreeNode<NData> aNode) {
        final boolean isLeafNode = aNode.getChildren().size() == 0;
        final int rightImage = isLeafNode ? R.drawable.chevron_right_grey_lighter : 0;
        categoryNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImage, 0);
    }

    private void updateMarkerVisibility() {
        if (mNodeData.isSelected()) {
            markerSelectedView.setVisibility(View.VISIBLE);
        } else {
            markerSelectedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the entry whose language code equals the app's language; a language equal to the
     * default_locale string is first swapped for default_language_code. An empty array or no match
     * yields "".
     */
    private String getCategoryLocalizedName(CategoryLocalizedName[] localizedNames) {
        String localisedName = "";
        String language = mAppContext.getLanguageUsed();
        for (CategoryLocalizedName localizedName : localizedNames) {
            if (language.equals(mAppContext.getString(R.string.default_locale))) {
                language = mAppContext.getString(R.string.default_language_code);
            }
            if (language.equals(localizedName.getLanguageCode())) {
                localisedName = localizedName.getLocalisedName();
                break;
            }
        }
        return localisedName;
    }

    /**
     * getIdentifier returns 0 when no drawable has this name in the app's package, and any
     * exception also leaves 0.
     */
    private int getDrawableResId(String resourceName) {
        int resId = 0;
        try {
            resId = mAppContext.getResources().getIdentifier(resourceName, "drawable", mAppContext.getPackageName());
        } catch (Exception e) {
            // unknown resource: fall back to 0
        }
        return resId;
    }
}
