/*
 * Vertical, centred container that inflates a loading layout and controls a caption inside it,
 * which starts hidden. Whichever constructor is used, initialise runs once and looks up the
 * caption, so setLoadingText can be called at any time afterwards.
 */
package com.jalvirix.delhaize.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;

public class LoadingView extends LinearLayout {

    private TextView loadingText;

    /**
     * LinearLayout's three-argument constructor only exists from API level 11, which the target
     * annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }    

    public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

    public LoadingView(Context context) {
        super(context);
        initialise();
    }
    
    public void setLoadingText(String loadingMessage){
    	// Null and empty strings both hide the caption, so callers can pass either to clear it;
    	// any other text, even whitespace, shows it.
    	if(loadingMessage != null){
    		if(TextUtils.isEmpty(loadingMessage)){
    			loadingText.setVisibility(View.GONE);
    		}else{
    			loadingText.setVisibility(View.VISIBLE);
    			loadingText.setText(loadingMessage);
    		}
    	}else{
    		loadingText.setVisibility(View.GONE);
    	}    	    	
    }

    private void initialise(){
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.view_loading_view, this);
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setVisibility(View.GONE);
    }



}
