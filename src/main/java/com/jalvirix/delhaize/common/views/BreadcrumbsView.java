/*
 * Draws a three-step progress indicator in which each step shows either its number or a tick.
 * Subclasses set viewResource and then call initialiseView, which inflates that layout, finds the
 * step views by id, starts at step 0 and applies the app font. The constructors inflate nothing.
 * setStep then redraws the states.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class BreadcrumbsView extends LinearLayout {

	protected View step1View;
	protected View step2View;
	protected View step3View;
	protected TextView step1Number;
	protected TextView step2Number;	
	protected TextView step3Number;
	protected ImageView step1Tick;
	protected ImageView step2Tick;	
	protected ImageView step3Tick;
	
	protected int currentStep;
	
	/**
	 * Layout inflated by initialiseView; it must be set before that call, and it must contain all
	 * nine step ids.
	 */
	protected int viewResource;	
	protected View rootView;

	public BreadcrumbsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BreadcrumbsView(Context context) {
		super(context);
	}
	
	protected void initialiseView(Context context) {

		// With this view as the root, View.inflate returns this view.
		rootView = View.inflate(getContext(), viewResource, this);

        setOrientation(LinearLayout.VERTICAL);

		step1View = findViewById(R.id.breadcrumbs_step_1_text);
		step2View = findViewById(R.id.breadcrumbs_step_2_text);
		step3View = findViewById(R.id.breadcrumbs_step_3_text);
		step1Number = (TextView) findViewById(R.id.breadcrumbs_step_1_number);
		step2Number = (TextView) findViewById(R.id.breadcrumbs_step_2_number);
		step3Number = (TextView) findViewById(R.id.breadcrumbs_step_3_number);
		
		step1Tick = (ImageView) findViewById(R.id.breadcrumbs_step_1_tick);
		step2Tick = (ImageView) findViewById(R.id.breadcrumbs_step_2_tick);
		step3Tick = (ImageView) findViewById(R.id.breadcrumbs_step_3_tick);		
				
		currentStep = 0;
		setStepText();

		((BaseDelhaizeApplication) getContext().getApplicationContext()).getFontManager().setFont(rootView);
	}

	public void setStep(int step) {

		this.currentStep = step;

		setStepText();
	}

	/**
	 * Step 0 shows all numbers with only step 1 enabled. Step 1 ticks step 1 and enables step 2.
	 * Step 2 ticks and enables all three. Any other value leaves the views as they were.
	 */
	protected void setStepText() {
		
		if(currentStep == 0){			
			step1Tick.setVisibility(GONE);
			step2Tick.setVisibility(GONE);
			step3Tick.setVisibility(GONE);			
			step1Number.setVisibility(VISIBLE);
			step2Number.setVisibility(VISIBLE);
			step3Number.setVisibility(VISIBLE);			
			step1Number.setEnabled(true);
			step1View.setEnabled(true);
			step2Number.setEnabled(false);
			step2View.setEnabled(false);
			step3Number.setEnabled(false);
			step3View.setEnabled(false);
		}else if(currentStep == 1){								
			step1Tick.setVisibility(VISIBLE);
			step2Tick.setVisibility(GONE);
			step3Tick.setVisibility(GONE);			
			step1Number.setVisibility(GONE);
			step2Number.setVisibility(VISIBLE);
			step3Number.setVisibility(VISIBLE);			
			// Completed steps get a disabled tick while their label stays enabled; at step 2 the
			// third tick is the only one left enabled.
			step1Tick.setEnabled(false);
			step1View.setEnabled(true);
			step2Number.setEnabled(true);
			step2View.setEnabled(true);
			step3Number.setEnabled(false);
			step3View.setEnabled(false);
		}else if(currentStep == 2){								
			step1Tick.setVisibility(VISIBLE);
			step2Tick.setVisibility(VISIBLE);
			step3Tick.setVisibility(VISIBLE);			
			step1Number.setVisibility(GONE);
			step2Number.setVisibility(GONE);
			step3Number.setVisibility(GONE);			
			step1Tick.setEnabled(false);
			step1View.setEnabled(true);
			step2Tick.setEnabled(false);
			step2View.setEnabled(true);
			step3Tick.setEnabled(true);
			step3View.setEnabled(true);
		}				
	}
}
