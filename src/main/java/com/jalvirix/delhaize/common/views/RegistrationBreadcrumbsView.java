/*
 * A three-step registration breadcrumb bar built on BreadcrumbsView. It picks the registration
 * layout, tints the three step icons with one colour selector, and makes each step row post a
 * RegistrationStepChangeEvent on the shared bus with the step's zero-based index. In the layout
 * editor none of this setup runs.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.event.RegistrationStepChangeEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.ResourceUtils;

public class RegistrationBreadcrumbsView extends BreadcrumbsView {

	LinearLayout stepOneLayout;
	LinearLayout stepTwoLayout;
	LinearLayout stepThreeLayout;

	public RegistrationBreadcrumbsView(final Context context) {
		super(context);
		init();
	}

	public RegistrationBreadcrumbsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The inherited layout resource is assigned before either initialisation call below.
		viewResource = R.layout.view_registration_breadcrumbs;

		// In edit mode the bus and the tinted drawables are never touched, so only the bare view
		// is shown in preview.
		if (!isInEditMode()) {
			initialiseView(getContext());
			initialiseExtraView(getContext());
		}
	}

	/**
	 * After the base setup, the inherited step views are cast to ImageView. All three share one
	 * colour selector, so their tint follows the view state in the same way.
	 */
	@Override
	protected void initialiseView(Context context) {
		super.initialiseView(context);
		((ImageView) step1View).setImageDrawable(ResourceUtils.getTintedDrawable(getContext(), R.drawable.ic_user, R.color.registration_breadcrumbs_icon_color_selector));
		((ImageView) step2View).setImageDrawable(ResourceUtils.getTintedDrawable(getContext(), R.drawable.ic_home, R.color.registration_breadcrumbs_icon_color_selector));
		((ImageView) step3View).setImageDrawable(ResourceUtils.getTintedDrawable(getContext(), R.drawable.ic_mail, R.color.registration_breadcrumbs_icon_color_selector));
	}

	/**
	 * The rows are looked up under the inherited rootView. Clicks only post indices 0, 1 and 2;
	 * whoever receives the event decides whether to change step.
	 */
	private void initialiseExtraView(Context context) {
		stepOneLayout = (LinearLayout) rootView.findViewById(R.id.breadcrumbs_step_1_layout);
		stepOneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusProvider.getInstance().post(new RegistrationStepChangeEvent(0));
			}
		});
		stepTwoLayout = (LinearLayout) rootView.findViewById(R.id.breadcrumbs_step_2_layout);
		stepTwoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusProvider.getInstance().post(new RegistrationStepChangeEvent(1));
			}
		});
		stepThreeLayout = (LinearLayout) rootView.findViewById(R.id.breadcrumbs_step_3_layout);
		stepThreeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusProvider.getInstance().post(new RegistrationStepChangeEvent(2));
			}
		});
	}

}
