/*
 * Binds tree-navigation cells of type ERROR_VIEW. The constructor finds the message view once and
 * styles the container through the application's font manager. displayNodeData then fills in the
 * node's message.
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

public class ErrorViewHolder extends BaseViewHolder<NData> {

    private View viewsContainer;
    private TextView messageView;

    /**
     * The application context must be a BaseDelhaizeApplication, or the font manager cast throws
     * ClassCastException.
     */
    public ErrorViewHolder(View convertView) {
        super(convertView);
        setType(CellType.ERROR_VIEW.getValue());
        viewsContainer = convertView.findViewById(R.id.views_container);
        messageView = (TextView) convertView.findViewById(R.id.error_message_view);

        ((BaseDelhaizeApplication) convertView.getContext().getApplicationContext()).getFontManager()
            .setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> node, int treeMaxDepth) {
        NData data = node.getData();
        // A text resource ID of 0 means none is set, so the node's plain string is shown instead.
        if (data.getTextResourceID() != 0) {
            messageView.setText(data.getTextResourceID());
        } else {
            messageView.setText(data.getTextString());
        }
    }
}
