/*
 * Shows one mock-service configuration as a title above a group of radio buttons, one button per
 * configured path, and keeps the configuration's enabled flags in step with the user's choice. The
 * three-argument constructor stores the configuration and listener, inflates the layout, applies
 * the application's font and then builds the buttons from the path array. A click checks the
 * button in its group, marks only the matching path as enabled in the shared configuration object,
 * and then calls the listener. Each button's id is its index in the path array, which is how a
 * click finds its path again.
 */
package com.jalvirix.delhaize.common.mockservice.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.mockservice.network.model.MockServiceConfiguration;
import com.jalvirix.delhaize.common.mockservice.network.model.MockServicePath;

public class ConfigurationView extends LinearLayout {

    /**
     * Shared with the caller and changed in place: clicks rewrite the enabled flag of its paths,
     * and the caller reads them after onPathChanged.
     */
    private MockServiceConfiguration mConfiguration;
    /**
     * Called on every click after the flags are updated, so it must be non-null once buttons can
     * be clicked.
     */
    private IPathChangeListener mListener;

    private TextView title;
    private RadioGroup mPathRadioGroup;

    public ConfigurationView(Context context) {
        super(context);
    }

    public ConfigurationView(Context context, MockServiceConfiguration configuration, IPathChangeListener listener) {
        super(context);
        mListener = listener;
        mConfiguration = configuration;
        initialView(context);

    }

    private void initialView(Context context) {
        // Passing this as the root attaches the layout to this LinearLayout, so the lookups below
        // search within this view.
        View view = inflate(context, R.layout.view_mock_service_configurator, this);
        title = (TextView) view.findViewById(R.id.mock_service_group_title);
        mPathRadioGroup = (RadioGroup) view.findViewById(R.id.mock_service_path_radiogroup);

        ((BaseDelhaizeApplication) getContext().getApplicationContext())
                .getFontManager()
                .setFont(view);

        // Runs after the lookups because it writes into title and mPathRadioGroup.
        loadConfiguration(context);
    }

    private void loadConfiguration(Context context) {
        title.setText(mConfiguration.getName());
        // Removes any buttons from an earlier load so a reload does not add the paths twice.
        if (mPathRadioGroup.getChildCount() > 0) {
            mPathRadioGroup.removeAllViews();
        }

        for (int i = 0; i < mConfiguration.getPaths().length; i++) {
            MockServicePath path = mConfiguration.getPaths()[i];
            RadioButton button = new RadioButton(context);
            // The id is the path index; for example, the third path gets id 2, and a click on it
            // enables getPaths()[2].
            button.setId(i);
            button.setText(path.getDescription());
            // The button keeps the raw path string as its tag, while its text shows the
            // description.
            button.setTag(path.getPath());
            button.setChecked(path.isEnabled());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioGroup) v.getParent()).check(v.getId());
                    // The flags are updated before the listener runs, so the listener sees the new
                    // choice.
                    updatePathEnableFlag(v.getId());
                    mListener.onPathChanged();
                }
            });

            ((BaseDelhaizeApplication) getContext().getApplicationContext())
                    .getFontManager()
                    .setFont(button);

            // The group carries the configuration name as its tag.
            mPathRadioGroup.setTag(mConfiguration.getName());
            mPathRadioGroup.addView(button);
        }

    }

    /**
     * Enables only the path at idx and disables all others; with three paths and idx 1 the flags
     * become false, true, false. An idx outside the array disables every path.
     */
    private void updatePathEnableFlag(int idx) {
        for (int i = 0; i < mConfiguration.getPaths().length; i++) {
            MockServicePath path = mConfiguration.getPaths()[i];
            if (i == idx) {
                path.setEnabled(true);
            } else {
                path.setEnabled(false);
            }
        }
    }

    public interface IPathChangeListener {
        void onPathChanged();
    }

}
