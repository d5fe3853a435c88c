/*
 * Keeps a list of message strings and shows them in one TextView that toggles between one
 * ellipsized line and the full list when the view is tapped. setExpandState renders the current
 * list for either state; adding messages does not re-render, so new text shows only after
 * setExpandState, a removal or a tap.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;

import java.util.ArrayList;

/**
 * Shows many messages in one view by collapsing them to one line and expanding
 * on demand
 */
public class ExpandMessageView extends FrameLayout implements View.OnClickListener {

	private TextView messagesView;

	private ImageView arrowImage;

	/**
	 * Mirrors the state last rendered by setExpandState or set by a tap.
	 */
	private boolean isExpanded;

	private ArrayList<String> messageItems;

	public ExpandMessageView(Context context) {
		super(context);
		initialise(context);
	}

	public ExpandMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise(context);
	}

	public ExpandMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise(context);
	}

	private void initialise(Context context) {
		isExpanded = false;
		messageItems = new ArrayList<String>();
		View.inflate(context, R.layout.view_expand_message, this);

		messagesView = (TextView) findViewById(R.id.expand_view_message);
		arrowImage = (ImageView) findViewById(R.id.expand_view_image);
		setOnClickListener(this);
	}

	public void setTextColor(int color) {
		messagesView.setTextColor(color);
	}

	public void addMessage(String message) {
		messageItems.add(message);
	}

	public void addMessages(ArrayList<String> messages) {

		for (String string : messages) {
			if (!messageItems.contains(string)) {
				messageItems.add(string);
			}
		}
	}

	public void removeMessage(int position) {
		// ArrayList.remove throws IndexOutOfBoundsException for a position outside the list; after
		// a removal the list is re-rendered in its current state.
		messageItems.remove(position);
		setExpandState(isExpanded);
	}

	public void removeAllMessages() {
		messageItems.clear();
		// Clearing always collapses, which renders " x 0 ".
		setExpandState(false);
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpandState(boolean isExpanded) {
		this.isExpanded = isExpanded;
		if (isExpanded) {
			messagesView.setText(getMessageString());
			messagesView.setEllipsize(null);
			// Allows three lines per message, e.g. 2 messages allow 6 lines.
			messagesView.setMaxLines(messageItems.size() * 3);
			arrowImage.setImageResource(R.drawable.arrowhead_down);
		} else {
			String messageText = "";
			if (messageItems.size() > 0) {
				messageText = messageItems.get(0);
			}
			// Collapsed text is the count and the first message, e.g. 3 messages starting "Late"
			// give " x 3 Late"; an empty list gives " x 0 ".
			messagesView.setText(" x " + messageItems.size() + " " + messageText);
			messagesView.setEllipsize(TextUtils.TruncateAt.END);
			messagesView.setMaxLines(1);
			arrowImage.setImageResource(R.drawable.arrowhead_right);
		}
	}

	private String getMessageString() {
		StringBuilder sb = new StringBuilder();
		// The leading newline starts the list below the first line; with no messages the result is
		// empty.
		if (messageItems.size() > 0) {
			sb.append('\n');
		}
		for (String message : messageItems) {
			sb.append(message);
			sb.append('\n');
		}

		if (messageItems.size() > 0) {
			// Drops the newline after the last message, e.g. ["a","b"] gives "\na\nb".
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// Each tap flips the state and re-renders.
		isExpanded = !isExpanded;
		setExpandState(isExpanded);
	}

}
