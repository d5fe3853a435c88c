/*
 * Binds one checkbox to the stored promotion-channel flag. Its starting state is read from
 * DelhaizePreferences. Each toggle writes the new value back and updates the push identifier given
 * to the Config push setting. Checking passes the current Firebase token; unchecking passes null.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.adobe.mobile.Config;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;

/**
 * Opt in or out of promotional push notifications. The choice is the promotion channel flag that
 * DelhaizeFirebaseInstanceIDService reads on every token refresh; the push identifier is set or
 * cleared at once in the same way.
 */
public class NotificationPrefsFragment extends BaseFragment {

    public static NotificationPrefsFragment newInstance() {
        return new NotificationPrefsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_prefs, container, false);

        CheckBox promotionsCheckBox = (CheckBox) view.findViewById(R.id.notification_prefs_promotions_checkbox);
        // setChecked runs before the listener is attached, so restoring the saved state neither
        // writes it back nor touches the push identifier.
        promotionsCheckBox.setChecked(DelhaizePreferences.isPromotionChannelSubscribed(getActivity().getApplicationContext()));
        promotionsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, including a toggle back to the starting value.
                DelhaizePreferences.setPromotionChannelSubscribe(getActivity().getApplicationContext(), isChecked);
                if (isChecked) {
                    // getToken returns null when no token has been generated yet, in which case
                    // null is passed here too.
                    Config.setPushIdentifier(FirebaseInstanceId.getInstance().getToken());
                } else {
                    Config.setPushIdentifier(null);
                }
            }
        });

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(view);
        return view;
    }
}
