/*
 * Activity that shows a WebView loading the disclaimer page whose URL is a string resource. The
 * WebView lookup in onCreate depends on super.onCreate having set the layout given by
 * getActivityLayoutResource, since findViewById finds nothing before a content view is set.
 */
package com.jalvirix.delhaize.common.ltc.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;

public class LoadToCardExtraInfoActivity extends BaseDelhaizeActivity {

    private WebView mWebView;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoadToCardExtraInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = (WebView) findViewById(R.id.extra_info_web);
        mWebView.loadUrl(getString(R.string.mobile___ltc___main___disclaimer___hyperlink));
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_ltc_extra_info;
    }
}
