/*
 * Header row for a favourites list that inflates its layout into itself, applies the application's
 * fonts, and forwards taps on its add button to a listener. The listener set through
 * setFavoriteHeaderActionListener is the only way the button reaches outside code; until one is
 * set, taps are ignored.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.FontManager;

public class FavoriteHeaderView extends LinearLayout implements View.OnClickListener {

    private FavouriteHeaderActionListener mFavoriteActionsListener;

    public FavoriteHeaderView(Context context) {
        super(context);
        // Inflation runs in the constructor, so the button exists and is wired before any listener
        // is attached.
        intialiseViews();
    }

    private void intialiseViews() {
        View view = View.inflate(getContext(), R.layout.view_header_favourite_list, this);
        Button addNewStoreButton = (Button) view.findViewById(R.id.favorite_header_add_button_id);

        addNewStoreButton.setOnClickListener(this);

        // The cast requires the application object to be a BaseDelhaizeApplication; the font
        // manager is given the whole inflated view.
        BaseDelhaizeApplication appInstance = (BaseDelhaizeApplication) getContext().getApplicationContext();
        FontManager fontManager = appInstance.getFontManager();
        fontManager.setFont(view);
    }

    public void setFavoriteHeaderActionListener(FavouriteHeaderActionListener listener){
        mFavoriteActionsListener = listener;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The id must match and a listener must be set, so a click before
        // setFavoriteHeaderActionListener does nothing.
        if(viewId == R.id.favorite_header_add_button_id  && mFavoriteActionsListener != null) {
            mFavoriteActionsListener.onAddNewStoreClick();
        }

    }

    public interface FavouriteHeaderActionListener {
        void onAddNewStoreClick();
    }

}
