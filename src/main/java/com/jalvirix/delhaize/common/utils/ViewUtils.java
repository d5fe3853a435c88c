/*
 * Static view helpers for an Android UI: hiding or panning the soft keyboard, clickable and
 * coloured text spans, alpha and fade effects, unique view IDs, form-field error and success
 * styling, and date-of-birth spinner positions. Each method works directly on the views passed in
 * and keeps no state. The only shared state is the ID counter used by generateViewId on older
 * platforms. Several methods branch on the API level through Utils and fall back to older calls on
 * earlier releases.
 */
package com.jalvirix.delhaize.common.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    /**
     * Integer alphas use the 0–255 scale of setTextViewAlpha and setImageViewAlpha. The float uses
     * the 0–1 scale of setViewAlpha.
     */
    public static final int VIEW_ALPHA_NO_TRANSPARENCY = 255;
    public static final int VIEW_ALPHA_TRANSPARENT = 50;
    public static final int PRICE_VIEW_ALPHA_TRANSPARENT = 100;
    public static final float ALPHA_TRANSPARENCY_75F = 0.75f;

    /**
     * Next ID handed out by the pre-API-17 path of generateViewId. It starts at 1 because 0 is not
     * usable as a view ID.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private ViewUtils() {
        // Throwing also blocks creating an instance through reflection.
        throw new AssertionError(); // No instance.
    }

    public static void setKeyboardOverlayed(Activity activity) {
        // ADJUST_PAN shifts the window so the focused field stays visible, instead of resizing the
        // layout under the keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public static void closeKeyboard(Activity activity) {
        if (activity != null) {
            // A null activity, or one with no focused view, makes this a no-op, because
            // hideSoftInputFromWindow needs the focused view's window token.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusView = activity.getCurrentFocus();
            if (currentFocusView != null) {
                imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Copies the text into a char array without building a String, so the caller can overwrite the
     * array after use. It returns null for a null EditText and an empty array for empty text.
     */
    public static char[] getContentsSecurely(EditText editText) {
        char[] contents = null;
        if (editText != null) {
            Editable editable = editText.getText();
            contents = new char[editable.length()];
            editable.getChars(0, contents.length, contents, 0);
        }
        return contents;
    }

    public static void addLink(TextView textView, final String link, String allText,
            final ViewUtils.OnLinkClickedListener listener) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(allText);

        ClickableSpan customSpannable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.setTag("");
                if (listener != null) {
                    listener.onLinkClicked();
                }
            }
        };

        // The link must occur in allText, because only its first occurrence becomes clickable. For
        // allText "Read terms" and link "terms", the span covers indexes 5 to 10.
        int indexStart = allText.indexOf(link);
        int indexEnd = indexStart + link.length();
        stringBuilder.setSpan(customSpannable, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Add whitespace after the text to make the click area of the link
        // bigger
        stringBuilder.append(' ');

        // Set text color and movement method
        textView.setLinkTextColor(ContextCompat.getColor(textView.getContext(), R.color.link_text));
        textView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. Without it, the text
        // shows but clicks do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void colourText(TextView textView, int colour, String fullText, String textToColour) {
        // Only the first occurrence is coloured. For fullText "shopdirect" and textToColour
        // "direct", the span runs from 4 to 10. When the substring is absent, indexStart is -1 and
        // the view's text is not touched.
        int indexStart = fullText.indexOf(textToColour);
        int indexEnd = indexStart + textToColour.length();
        
        if ((indexStart > -1 && indexEnd > -1)) {
            Spannable span = new SpannableString(fullText);
            span.setSpan(new ForegroundColorSpan(colour), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
        }
    }

    public static void setTextViewAlpha(TextView textView, int alpha) {
        // withAlpha replaces the alpha of every state colour in the list, so pressed and disabled
        // colours fade together.
        textView.setTextColor(textView.getTextColors().withAlpha(alpha));
    }

    @SuppressLint("NewApi")
    public static void setImageViewAlpha(ImageView imageView, int alpha) {
        if (Utils.isJellybeanOrAbove()) {
            // Both branches take an alpha from 0 to 255.
            imageView.setImageAlpha(alpha);
        } else {
            imageView.setAlpha(alpha);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setViewAlpha(View view, float alpha) {
        if (Utils.isJellybeanOrAbove()) {
            view.setAlpha(alpha);
        } else {
            // Before Jelly Bean, a zero-length AlphaAnimation with fillAfter keeps the requested
            // alpha drawn after it ends. This changes only how the view is drawn, not its alpha
            // property.
            AlphaAnimation animation1 = new AlphaAnimation(alpha, alpha);
            animation1.setDuration(0);
            animation1.setFillAfter(true);
            view.startAnimation(animation1);
        }
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     *
     * @return a generated ID value
     */
    @TargetApi(17)
    public static synchronized int generateViewId() {
        if (Utils.isJellybeanMr1OrAbove()) {
            return View.generateViewId();
        } else {
            // Compare-and-set retries until no other caller has changed the counter in between.
            // Values stay within 1..0x00FFFFFF, below the high byte used by resource IDs. At
            // 0x00FFFFFF that value is returned and the counter resets to 1.
            for (;;) {
                final int result = sNextGeneratedId.get();
                // Clamp to the range below the high byte.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    public static void addErrorDismissTextWatcher(EditText editText) {
        if (editText != null) {
            // All three callbacks are empty, so text changes trigger no action from this watcher.
            // A null EditText is ignored.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not used
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // not used
                }
            });
        }
    }

    public static void dismissErrorTextWatcher(EditText editText, TextView errorTextView) {
        // editText must not be null, but errorTextView may be. The field gets its normal
        // background back, loses its right-hand icon and loses focus.
        editText.setBackgroundResource(R.drawable.edit_text_form);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        editText.clearFocus();
        if (errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
        }
    }
    
    public static void setErrorBackgroundOnEditText(EditText ... editText) {
        // Null entries are skipped. The error icon is placed on the right edge, in the third slot
        // of setCompoundDrawablesWithIntrinsicBounds.
        for (EditText currentEditText : editText) {
            if (currentEditText != null) {
                currentEditText.setBackgroundResource(R.drawable.edit_text_form_error_selector);
                currentEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_error, 0);
            }
        }
    }
    
    /**
     * Sets the spinner background the error drawable
     * @param spinnerList
     */
    public static void setErrorBackgroundOnSpinner(Spinner ... spinnerList) {
        for (Spinner spinner : spinnerList) {
            if (spinner != null) {
                spinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
            }
        }
    }
    
    /**
     * Sets the spinner background the default drawable
     * @param spinner
     */
    public static void setDefaultBackgroundOnSpinner(Spinner spinner) {
        if (spinner != null) {
            spinner.setBackgroundResource(R.drawable.spinner_background_default);
        }
    }
    
    public static void dismissErrorBackgroundOnEditText(EditText ... editText) {
        for (EditText currentEditText : editText) {
            if (currentEditText != null) {
                // Restores the same normal state as dismissErrorTextWatcher for each non-null
                // field, but leaves focus and error labels alone.
                currentEditText.setBackgroundResource(R.drawable.edit_text_form);
                currentEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }
    
    public static void setSucessBackgroundOnEditText(EditText ... editText) {
        for (EditText currentEditText : editText) {
            if (currentEditText != null) {
                // Mirrors the error styling, using the success background and a valid icon on the
                // right.
                currentEditText.setBackgroundResource(R.drawable.edit_text_form_success_selector);
                currentEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_valid, 0);
            }
        }
    }

    public static AlphaAnimation getFadeInAnimation() {
        // Each call returns a new 400 ms animation, so one view's run does not affect another's.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(400);
        return fadeInAnimation;
    }

    public static AlphaAnimation getFadeOutAnimation() {
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(400);
        return fadeOutAnimation;
    }


    /**
     * Returns spinner indexes in the order day, month, year, and {0, 0, 0} when no birth date is
     * set. The birth date is read in the server time zone taken from a string resource, so the day
     * does not shift with the device zone.
     */
    public static int[] getDobSPinnerPositions(Context context, Date userDob) {
        final int SPINNER_DASH_OFFSET = 1;
        int[] spinnerPositions = new int[]{0, 0, 0};

        if (userDob != null) {
            Calendar server = GregorianCalendar.getInstance();
            server.setTimeZone(TimeZone.getTimeZone(context.getString(R.string.client_display_server_time_zone)));
            server.setTime(userDob);

            int dateOfBirthYear = server.get(Calendar.YEAR) - SPINNER_DASH_OFFSET;
            // Calendar.MONTH is zero-based, so adding the offset puts January at index 1, after
            // the dash entry at 0. The day of month is used as is, so day 1 is also at index 1.
            int dateOfBirthMonth = server.get(Calendar.MONTH) + SPINNER_DASH_OFFSET;
            int dateOfBirthDay = server.get(Calendar.DAY_OF_MONTH);

            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            // This gives currentYear - birthYear + 1, so the current year maps to index 1 and each
            // earlier year sits one further. For a birth year 30 years back, the index is 31.
            spinnerPositions = new int[]{dateOfBirthDay, dateOfBirthMonth, currentYear - dateOfBirthYear};
        }

        return spinnerPositions;
    }

    /**
     * Called when the span added by addLink is tapped. The listener may be null, and then the tap
     * only clears the view's tag.
     */
    public interface OnLinkClickedListener {
        void onLinkClicked();
    }
}
