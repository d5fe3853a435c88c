/*
 * Shows an error message with a retry button in a centered vertical panel. Each constructor
 * inflates the same layout into this view, and taps on the button go to an OnRetryClickListener if
 * one is set.
 */
package com.jalvirix.delhaize.common.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

@SuppressLint("ViewConstructor")
public class ErrorView extends LinearLayout implements View.OnClickListener
{
    private TextView errorMessage;

    /**
     * This view is the button's click listener, so onClick below receives its taps.
     */
    private Button retryButton;

    private OnRetryClickListener onRetryClickListener;

    public interface OnRetryClickListener
    {
        public void onRetryClick();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ErrorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialiseLayout(context);
    }

    public ErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialiseLayout(context);
    }

    public ErrorView(Context context)
    {
        super(context);
        initialiseLayout(context);
    }

    private View initialiseLayout(Context context)
    {

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);

        // Inflating with this as root attaches the layout and returns this view, so the lookups
        // search its new children.
        View view = inflate(context, R.layout.fragment_view_error, this);

        errorMessage = (TextView) view.findViewById(R.id.error_message);

        retryButton = (Button) view.findViewById(R.id.error_retry_button);
        retryButton.setOnClickListener(this);
        ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager().setFont(view);
        return view;
    }

    public void setMessage(String msg)
    {
        // A null message keeps the previous text.
        if (msg != null)
        {
            errorMessage.setText(msg);
        }
    }

    public void setOnRetryClickListener(OnRetryClickListener l)
    {
        this.onRetryClickListener = l;
    }

    @Override
    public void onClick(View v)
    {
        // With no listener set, taps on retry do nothing.
        if (onRetryClickListener != null)
        {
            onRetryClickListener.onRetryClick();
        }
    }
}
