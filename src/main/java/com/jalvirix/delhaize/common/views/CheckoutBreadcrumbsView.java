/*
 * Adapts a three-step breadcrumbs base view to checkout. Each constructor assigns the checkout
 * layout to viewResource and then calls initialiseView, which the layout editor preview skips. On
 * phones, initialiseView replaces the three step views' images with tinted checkout icons. On
 * tablets, setStepText also recolours the two connector lines between the steps to match
 * currentStep.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.ResourceUtils;
import com.jalvirix.delhaize.common.utils.Utils;

public class CheckoutBreadcrumbsView extends BreadcrumbsView {

    public CheckoutBreadcrumbsView(Context context) {
        super(context);

        // The layout resource is assigned before initialiseView is called, so it is already in
        // place when the base initialisation runs.
        viewResource = R.layout.view_checkout_breadcrumbs;

        // In the layout editor preview the initialisation is skipped, so the view is drawn without
        // the icon setup.
        if (!isInEditMode()) {
            initialiseView(context);
        }
    }

    public CheckoutBreadcrumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        viewResource = R.layout.view_checkout_breadcrumbs;

        if (!isInEditMode()) {
            initialiseView(context);
        }
    }

    @Override
    protected void initialiseView(Context context) {
        super.initialiseView(context);

        // The step views are cast to ImageView only on phones. Each icon is tinted with a colour
        // selector, so its colour follows the view's state rather than being fixed.
        if (!Utils.isTablet(getContext())) {
            ((ImageView) step1View).setImageDrawable(ResourceUtils.getTintedDrawable(getContext(), R.drawable.ic_checkout_cart,
                    R.color.checkout_breadcrumbs_icon_color_selector));
            ((ImageView) step2View).setImageDrawable(ResourceUtils.getTintedDrawable(getContext(), R.drawable.ic_checkout_payment,
                    R.color.checkout_breadcrumbs_icon_color_selector));
            ((ImageView) step3View).setImageDrawable(ResourceUtils.getTintedDrawable(getContext(), R.drawable.ic_checkout_done,
                    R.color.checkout_breadcrumbs_icon_color_selector));
        }
    }

    @Override
    public void setStepText() {
        super.setStepText();

        if (Utils.isTablet(getContext())) {
            if (currentStep == 0) {
                findViewById(R.id.breadcrumb_line_1).setBackgroundColor(getResources().getColor(R.color.grey_breadcrumb));
                findViewById(R.id.breadcrumb_line_2).setBackgroundColor(getResources().getColor(R.color.grey_breadcrumb));
            } else if (currentStep == 1) {
                findViewById(R.id.breadcrumb_line_1)
                        .setBackgroundColor(getResources().getColor(R.color.breadcrumbs_number_bg_disabled_color));
                findViewById(R.id.breadcrumb_line_2).setBackgroundColor(getResources().getColor(R.color.grey_breadcrumb));
            } else if (currentStep == 2) {
                findViewById(R.id.breadcrumb_line_1)
                        .setBackgroundColor(getResources().getColor(R.color.breadcrumbs_number_bg_disabled_color));
                findViewById(R.id.breadcrumb_line_2)
                        .setBackgroundColor(getResources().getColor(R.color.breadcrumbs_number_bg_disabled_color));
            }
        }
    }

}
