/*
 * Binds main menu rows in the navigation tree. Styling depends on the node's depth and the tree's
 * maximum depth: nested rows get a blue background, white text, no separator and an "active" icon;
 * other rows get the white style and an "inactive" icon. The icon is found by name at bind time,
 * after the state word is put into the node's image resource name.
 */
package com.jalvirix.delhaize.common.navtree.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.navtree.CellType;
import com.jalvirix.delhaize.common.navtree.NData;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;

public class MainMenuItemViewHolder extends BaseViewHolder<NData> {

    private ViewGroup viewsContainer;
    private TextView menuTextView;
    private View lineSeparatorView;
    private View markerSelectedView;
    /**
     * The application context is kept for colour, resource lookup and package name access during
     * each bind.
     */
    private Context mAppContext;

    /**
     * The placeholder in image resource names that is replaced by "active" or "inactive". For
     * example, a name like "ic_XXX_home" becomes "ic_active_home". String.replace swaps every
     * occurrence.
     */
    private static final String IC_NAME_INFIX = "XXX";

    public MainMenuItemViewHolder(View convertView) {
        super(convertView);
        setType(CellType.MAIN_MENU_VIEW.getValue());
        viewsContainer = (ViewGroup) convertView.findViewById(R.id.views_container);
        menuTextView = (TextView) convertView.findViewById(R.id.menu_text_view);
        lineSeparatorView = convertView.findViewById(R.id.separator_view);
        markerSelectedView = convertView.findViewById(R.id.marker_selected_view);
        mAppContext = convertView.getContext().getApplicationContext();

        ((BaseDelhaizeApplication) mAppContext).getFontManager().setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> node, int treeMaxDepth) {
        int lineSeparatorVisibility;
        String iconState;
        // The blue style applies only when the tree has more than one level and the node is not at
        // depth 0. For example, treeMaxDepth 2 with depth 1 gives blue. With treeMaxDepth 1, every
        // row is white.
        if (treeMaxDepth > 1 && node.getDepthLevel() != 0) {
            viewsContainer.setBackgroundResource(R.drawable.global_nav_blue_level_one_list_item_bg_selector);
            menuTextView.setTextColor(mAppContext.getResources().getColor(android.R.color.white));
            lineSeparatorVisibility = View.INVISIBLE;
            iconState = "active";
        } else {
            viewsContainer.setBackgroundResource(R.drawable.global_nav_white_list_item_bg_selector);
            menuTextView.setTextColor(mAppContext.getResources().getColorStateList(R.color.menu_text_color_selector));
            iconState = "inactive";
            lineSeparatorVisibility = View.VISIBLE;
        }
        NData nodeData = node.getData();

        // With no image name the value stays null. The lookup then yields 0, which
        // setCompoundDrawablesWithIntrinsicBounds takes as no icon.
        String iconResName = null;
        if (nodeData.getImageResourceName() != null) {
            iconResName = nodeData.getImageResourceName().replace(IC_NAME_INFIX, iconState);
        }
        menuTextView.setCompoundDrawablesWithIntrinsicBounds(getDrawableResId(iconResName), 0, 0, 0);
        // A text resource ID of 0 means none, so the plain string is used.
        if (nodeData.getTextResourceID() != 0) {
            menuTextView.setText(nodeData.getTextResourceID());
        } else {
            menuTextView.setText(nodeData.getTextString());
        }

        lineSeparatorView.setVisibility(lineSeparatorVisibility);

        // Set in both branches because recycled holders must not keep a marker from an earlier
        // node.
        if (nodeData.isSelected()) {
            markerSelectedView.setVisibility(View.VISIBLE);
        } else {
            markerSelectedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up a drawable ID by name in the app's own package. getIdentifier returns 0 for an
     * unknown name. Any exception thrown by the lookup is swallowed, so the result is 0 and the
     * row shows no icon.
     */
    private int getDrawableResId(String resourceName) {
        int resId = 0;
        try {
            resId = mAppContext.getResources().getIdentifier(resourceName, "drawable", mAppContext.getPackageName());
        } catch (Exception e) {
            // no usable resource name: show no icon
        }
        return resId;
    }
}
