// Stand-in for ActionBarSherlock's ActionBar: forwards to the platform action bar of the activity.
package com.actionbarsherlock.app;

import android.view.View;

public class ActionBar {

    private final android.app.ActionBar mActionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        mActionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        mActionBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mActionBar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    public void setLogo(int resId) {
        mActionBar.setLogo(resId);
    }

    public void setCustomView(View view) {
        mActionBar.setCustomView(view);
    }

    public void hide() {
        mActionBar.hide();
    }
}
