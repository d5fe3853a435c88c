/*
 * Lists one PasswordRuleView per rule of the password policy stored in preferences. The whole list
 * is rebuilt on each refresh with the given password. The first build passes a null password, so
 * every rule starts out shown as unmet.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordRule;

public class PasswordStrengthIndicatorView extends LinearLayout {

    private LinearLayout linearLayout;
    private View rootView;

    public PasswordStrengthIndicatorView(Context context) {
        super(context);
        initView(context);
    }

    public PasswordStrengthIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_password_strength_indicator, this);

        linearLayout = (LinearLayout) rootView.findViewById(R.id.pw_indicator_layout);

        createIndicatorView(null);

        ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager().setFont(rootView);
    }

    private void createIndicatorView(String password) {

        // The policy is re-read on every rebuild, so a policy saved after this view was created
        // shows up on the next refresh.
        PasswordPolicy passwordPolicy = DelhaizePreferences.getPasswordPolicy(getContext());

        // Clearing first stops rows from piling up, since each refresh adds a fresh row for every
        // rule.
        if(linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }

        // Without a stored policy or rule list the layout stays empty.
        if (passwordPolicy != null && passwordPolicy.getPasswordRules() != null) {
            for (PasswordRule rule : passwordPolicy.getPasswordRules()) {
                PasswordRuleView pwRuleView = new PasswordRuleView(getContext(), rule, password);
                linearLayout.addView(pwRuleView);
            }
        }
    }

    /**
     * Each call discards all rule rows and rebuilds them, re-checking every rule against this
     * password.
     */
    public void refreshPasswordIndicatorView(String password) {
        createIndicatorView(password);
    }
}
