/*
 * Binds the version row of the navigation tree: the node's text string is parsed as a JSON array
 * holding the version name at index 0 and the version code at index 1, each shown in its own text
 * view.
 */
package com.jalvirix.delhaize.common.navtree.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.navtree.CellType;
import com.jalvirix.delhaize.common.navtree.NData;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;

import org.json.JSONArray;
import org.json.JSONException;

public class VersionInfoViewHolder extends BaseViewHolder<NData> {

    private TextView versionInfoTextView;
    private TextView versionCodeTextView;

    public VersionInfoViewHolder(View convertView) {
        super(convertView);
        setType(CellType.VERSION_INFO.getValue());
        View viewsContainer = convertView.findViewById(R.id.views_container);
        versionInfoTextView = (TextView) convertView.findViewById(R.id.version_name_text_view);
        versionCodeTextView = (TextView) convertView.findViewById(R.id.version_code_text_view);
        BaseDelhaizeApplication mAppContext =
                (BaseDelhaizeApplication) convertView.getContext().getApplicationContext();
        mAppContext.getFontManager().setFont(viewsContainer);
    }

    @Override
    public void displayNodeData(CommandTreeNode<NData> node, int treeMaxDepth) {
        NData data = node.getData();
        try {
            JSONArray jsonArray = new JSONArray(data.getTextString().toString());

            versionInfoTextView.setText(jsonArray.getString(0));
            versionCodeTextView.setText(jsonArray.getString(1));


            // The integer resource goes straight to setVisibility, so it must hold View.VISIBLE
            // (0), View.INVISIBLE (4) or View.GONE (8). It is read only after both texts are set,
            // so a JSON failure skips it and the code view keeps its previous visibility.
            int versionCodeVisibility = BaseDelhaizeApplication.getInstance().getResources()
                    .getInteger(R.integer.version_code_visibility);
            versionCodeTextView.setVisibility(versionCodeVisibility);


        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage());
        }
    }
}
