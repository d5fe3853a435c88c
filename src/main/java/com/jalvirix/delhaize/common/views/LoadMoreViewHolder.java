/*
 * Tree-list cell that shows a message and a progress bar, and asks for the last orders again when
 * tapped. A tap shows the progress bar and calls the order model's sync. Binding a node hides the
 * bar and sets the message from the node data, so the bar stays visible from the tap until the
 * cell is next bound.
 */
package com.jalvirix.delhaize.common.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.navtree.CellType;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.utils.FontManager;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;

public class LoadMoreViewHolder extends BaseViewHolder<NData>{
    private final View viewsContainer;
    private final ProgressBar loadProgressbar;
    private final TextView messageView;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        setType(CellType.ERROR_VIEW.getValue());
        viewsContainer = itemView.findViewById(R.id.views_container);
        loadProgressbar = (ProgressBar) itemView.findViewById(R.id.load_progressbar);
        messageView = (TextView) itemView.findViewById(R.id.load_message_view);

        viewsContainer.setClickable(true);
        viewsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProgressbar.setVisibility(View.VISIBLE);
                // The order model is looked up through the tapped view's application context on
                // each tap rather than held by the holder.
                OrderModel orderModel = ((OrderModel) ((BaseDelhaizeApplication) v.getContext().getApplicationContext()).getModel(OrderModel.class));
                orderModel.syncLastOrders();
            }
        });

        // The cast requires the application object to be a BaseDelhaizeApplication; fonts are
        // applied to the container once, when the holder is created.
        BaseDelhaizeApplication appInstance = (BaseDelhaizeApplication) itemView.getContext().getApplicationContext();
        FontManager fontManager = appInstance.getFontManager();
        fontManager.setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> node, int treeMaxDepth) {
        NData  data = node.getData();
        loadProgressbar.setVisibility(View.GONE);
        // A text resource id of zero means no resource is set, so the plain string from the node
        // is shown instead.
        if(data.getTextResourceID() != 0){
            messageView.setText(data.getTextResourceID());
        } else {
            messageView.setText(data.getTextString());
        }
    }
}
