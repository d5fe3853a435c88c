/*
 * Shows progress through a two-step registration as two numbered, iconed steps inflated into this
 * vertical LinearLayout. setStep picks the step and setStepText flips visibility and enabled
 * flags: at step 0 both numbers show and only the first step is enabled, and at step 1 the first
 * number becomes a tick and the second step is enabled too. In the layout editor the inflation is
 * skipped, so no child views are looked up.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.ResourceUtils;

/**
 * View showing a users progress through a simple registration (i.e. steps 1 and 2 of the registration process)
 */
public class EasyRegistrationBreadcrumbsView extends LinearLayout
{
    private ImageView step1View;
    private ImageView step2View;

    private TextView step1Number;
    private TextView step2Number;
    private ImageView step1Tick;
    private ImageView step2Tick;
    /**
     * Only 0 and 1 change the views; the view starts at 0.
     */
    private int currentStep;

    public EasyRegistrationBreadcrumbsView(final Context context)
    {
        super(context);
        init();
    }

    public EasyRegistrationBreadcrumbsView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // Previews in the layout editor skip inflation and tinting.
        if (!isInEditMode())
        {
            initialiseView();
        }
    }

    protected void initialiseView()
    {
        // Passing this as root attaches the inflated children here, so findViewById below finds
        // them.
        inflate(getContext(), R.layout.view_easy_registration_breadcrumbs, this);
        setOrientation(VERTICAL);
        step1View = (ImageView) findViewById(R.id.breadcrumbs_step_1_text);
        step2View = (ImageView) findViewById(R.id.breadcrumbs_step_2_text);
        step1Number = (TextView) findViewById(R.id.breadcrumbs_step_1_number);
        step2Number = (TextView) findViewById(R.id.breadcrumbs_step_2_number);
        step1Tick = (ImageView) findViewById(R.id.breadcrumbs_step_1_tick);
        step2Tick = (ImageView) findViewById(R.id.breadcrumbs_step_2_tick);
        currentStep = 0;
        // Puts the view in its first-step state before the icons are set.
        setStepText(currentStep);
        step1View.setImageDrawable(ResourceUtils
                .getTintedDrawable(getContext(), R.drawable.ic_user, R.color.registration_breadcrumbs_icon_color_selector));
        step2View.setImageDrawable(ResourceUtils
                .getTintedDrawable(getContext(), R.drawable.ic_home, R.color.registration_breadcrumbs_icon_color_selector));
    }

    public void setStep(final int step)
    {
        // A step other than 0 or 1 is stored but leaves the views as they were.
        currentStep = step;
        setStepText(currentStep);
    }

    protected void setStepText(final int currentStep)
    {
        // First step: no ticks, both numbers visible, second step's number and icon disabled.
        if (currentStep == 0)
        {
            step1Tick.setVisibility(GONE);
            step2Tick.setVisibility(GONE);
            step1Number.setVisibility(VISIBLE);
            step2Number.setVisibility(VISIBLE);
            step1Number.setEnabled(true);
            step1View.setEnabled(true);
            step2Number.setEnabled(false);
            step2View.setEnabled(false);
        }
        else if (currentStep == 1)
        {
            // First step done: its number is replaced by a tick, and the second step's number and
            // icon are enabled.
            step1Tick.setVisibility(VISIBLE);
            step2Tick.setVisibility(GONE);
            step1Number.setVisibility(GONE);
            step2Number.setVisibility(VISIBLE);
            step1Tick.setEnabled(false);
            step1View.setEnabled(true);
            step2Number.setEnabled(true);
            step2View.setEnabled(true);
        }
    }
}
