/*
 * Binds a separator row of the navigation tree: the label comes from the node's text resource when
 * that id is non-zero, and from its text string otherwise, with an icon drawn to its left.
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

public class SeparatorViewHolder extends BaseViewHolder<NData> {

    private TextView separatorTextView;
    private View viewsContainer;

    public SeparatorViewHolder(View convertView) {
        super(convertView);
        setType(CellType.SEPARATOR_VIEW.getValue());
        viewsContainer = convertView.findViewById(R.id.views_container);
        separatorTextView = (TextView) convertView.findViewById(R.id.separator_text_view);
        BaseDelhaizeApplication mAppContext = (BaseDelhaizeApplication) convertView.getContext().getApplicationContext();
        mAppContext.getFontManager().setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> node, int treeMaxDepth) {
        NData data = node.getData();

        if (data.getTextResourceID() != 0) {
            separatorTextView.setText(data.getTextResourceID());
        } else {
            separatorTextView.setText(data.getTextString());
        }

        // The transparent menu drawable is used when the node has no image resource id. The left
        // drawable is set on every bind, so a reused holder never keeps the icon of a node bound
        // earlier.
        int stateIconResId = R.drawable.ic_menu_transparent;
        if (data.getImageResourceID() != 0) {
            stateIconResId = data.getImageResourceID();
        }
        separatorTextView.setCompoundDrawablesWithIntrinsicBounds(stateIconResId, 0, 0, 0);
    }

}
