package com.jalvirix.delhaize.common.amazonaws.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.BuildConfig;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.amazonaws.mobile.model.VersionInfo;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;

public final class AWSHelper {

    private static final String PLATFORM = "Android";

    private AWSHelper() {
    }

    /**
     * The body of the status check: this build's version, environment and platform, the languages
     * it supports and the language and country in use, asking for both the status and the version
     * check.
     */
    public static String getAppInfoByJson(Context context) {
        String[] locales = context.getResources().getStringArray(R.array.mobile___default_supported_languages_isocode);
        String language = ((BaseDelhaizeApplication) context.getApplicationContext()).getLanguageUsed();
        VersionInfo versionInfo = new VersionInfo(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE,
                BuildConfig.FLAVOR_env, PLATFORM, locales, true, true, language,
                context.getString(R.string.country_iso));
        return JsonFactory.toJson(versionInfo);
    }

    public static void goToAppStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.play_store_url))));
    }
}
