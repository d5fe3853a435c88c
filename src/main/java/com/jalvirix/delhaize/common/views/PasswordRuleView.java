/*
 * Shows one password rule as a text line with a pass icon. Both are coloured by whether the given
 * password matches the rule's regex. The rule and password are fixed at construction, so
 * reflecting a new password takes a new view.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordRule;

import java.util.regex.Pattern;

public class PasswordRuleView extends LinearLayout {

    private PasswordRule rule;
    private String password;
    private View rootView;
    private TextView textView;
    private ImageView imageView;

    public PasswordRuleView(Context context, PasswordRule rule, String password) {
        super(context);
        this.rule = rule;
        this.password = password;
        initView(context);
    }

    public PasswordRuleView(Context context, @Nullable AttributeSet attrs, PasswordRule rule, String password) {
        super(context, attrs);
        this.rule = rule;
        this.password = password;
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this layout itself, so rootView is this view and the rule row becomes its
        // child.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_pw_rule_met, this);
        textView = (TextView) rootView.findViewById(R.id.pw_rules_message);
        textView.setText(rule.getRule());

        imageView = (ImageView) rootView.findViewById(R.id.pw_rule_pass_icon);

        //Regex OK? then show icon and change text color
        Pattern pattern = Pattern.compile(rule.getRegex());

        if (!TextUtils.isEmpty(password) && pattern.matcher(password).find()) {
            imageView.setVisibility(VISIBLE);
            textView.setTextColor(getResources().getColor(R.color.green));
        } else {
            // INVISIBLE keeps the icon's space, so met and unmet rule texts stay aligned.
            imageView.setVisibility(INVISIBLE);
            textView.setTextColor(getResources().getColor(R.color.black_text));
        }

        ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager().setFont(rootView);
    }
}
