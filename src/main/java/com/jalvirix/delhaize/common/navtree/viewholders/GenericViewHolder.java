/*
 * Binds tree-navigation cells of type GENERIC_VIEW. The constructor finds the views once and
 * applies the application font to the container. displayNodeData writes the node's text, left icon
 * and selection marker.
 */
package com.jalvirix.delhaize.common.navtree.viewholders;

import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.navtree.CellType;
import com.jalvirix.delhaize.common.navtree.NData;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;

public class GenericViewHolder extends BaseViewHolder<NData> {

    private View viewsContainer;
    private TextView genericTextView;
    private View markerSelectedView;

    public GenericViewHolder(View convertView) {
        super(convertView);
        setType(CellType.GENERIC_VIEW.getValue());
        viewsContainer = convertView.findViewById(R.id.views_container);
        genericTextView = (TextView) convertView.findViewById(R.id.generic_text_view);
        markerSelectedView = convertView.findViewById(R.id.marker_selected_view);

        ((BaseDelhaizeApplication) convertView.getContext().getApplicationContext()).getFontManager()
            .setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> node, int treeMaxDepth) {
        NData data = node.getData();
        // An ID of 0 marks a missing text resource; the plain string is used then.
        if (data.getTextResourceID() != 0) {
            genericTextView.setText(data.getTextResourceID());
        } else {
            genericTextView.setText(data.getTextString());
        }
        // The holder is reused for other nodes, so a left drawable is always set. With no image
        // (ID 0) the transparent drawable replaces any icon left from an earlier node.
        int stateIconResId = R.drawable.ic_menu_transparent;
        if (data.getImageResourceID() != 0) {
            stateIconResId = data.getImageResourceID();
        }
        genericTextView.setCompoundDrawablesWithIntrinsicBounds(stateIconResId, 0, 0, 0);

        // Both branches set visibility so a recycled holder never keeps an old marker state.
        // INVISIBLE still keeps the marker's layout space.
        if (data.isSelected()) {
            markerSelectedView.setVisibility(View.VISIBLE);
        } else {
            markerSelectedView.setVisibility(View.INVISIBLE);
        }
    }
}
