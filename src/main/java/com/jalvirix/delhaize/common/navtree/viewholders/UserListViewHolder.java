/*
 * Binds a user-list row. The node's text string is parsed as a JSON array whose first element is
 * the list name and whose second is a last-update value, which is inserted into the last-updated
 * string resource. The selection marker is shown or hidden from the node's selected flag.
 */
package com.jalvirix.delhaize.common.navtree.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.navtree.CellType;
import com.jalvirix.delhaize.common.navtree.NData;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListViewHolder extends BaseViewHolder<NData> {

    private final TextView listNameView;
    private final TextView listDateView;
    private final View markerSelectedView;
    private final View viewsContainer;
    private Context mAppContext;

    public UserListViewHolder(View convertView) {
        super(convertView);
        setType(CellType.GENERIC_VIEW.getValue());
        viewsContainer = convertView.findViewById(R.id.views_container);
        listNameView = (TextView) convertView.findViewById(R.id.list_name);
        listDateView = (TextView) convertView.findViewById(R.id.last_update);
        markerSelectedView = convertView.findViewById(R.id.marker_selected_view);
        mAppContext = convertView.getContext().getApplicationContext();
        ((BaseDelhaizeApplication)mAppContext).getFontManager().setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> node, int treeMaxDepth) {
        NData data = node.getData();

        // For example, ["Groceries","yesterday"] shows "Groceries" plus the last-updated text
        // built with "yesterday". If parsing fails or the second element is missing, the exception
        // is logged and the views keep whatever was set before the failure, including a name
        // already written.
        try {
            JSONArray jsonArray = new JSONArray(data.getTextString().toString());
            listNameView.setText(jsonArray.getString(0));
            String lastUpdateDate = String.format(Locale.getDefault(),
                    mAppContext.getString(R.string.mobile___ptr_last_updated), jsonArray.getString(1));
            listDateView.setText(lastUpdateDate);
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage());
        }
        // Runs whether or not parsing succeeded, so the marker follows the selected flag even for
        // malformed text.
        if(data.isSelected()){
            markerSelectedView.setVisibility(View.VISIBLE);
        } else {
            markerSelectedView.setVisibility(View.INVISIBLE);
        }

    }
}
