/*
 * Validates registered EditText fields as their focus changes. Registering a field stores its
 * error view, its validator and any focus listener it already had, then installs this manager in
 * that listener's place. onFocusChange first forwards to the earlier listener. It then resets
 * focused or empty fields to the default look, or trims and validates the rest. Last, it notifies
 * the optional fragment listener.
 */
package com.jalvirix.delhaize.common.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.UserDetailsFragment;

import java.util.Hashtable;

public class FocusValidatorManager implements View.OnFocusChangeListener {

    private final Hashtable<EditText, ValidatorWrapper> fieldsMap;
    private UserDetailsFragment.OnViewFocusChangedListener listener;

    public FocusValidatorManager() {
        fieldsMap = new Hashtable<>();
    }

    public void addField(EditText view, TextView errorView,
                         FieldValidation fieldValidation) {
        View.OnFocusChangeListener innerFocusChangeListener =
                view.getOnFocusChangeListener();
        view.setOnFocusChangeListener(this);

        fieldsMap.put(view,
                new ValidatorWrapper(errorView, fieldValidation,
                        innerFocusChangeListener));
    }

    public void addFieldWithListener(EditText view, TextView errorView, FieldValidation fieldValidation, UserDetailsFragment.OnViewFocusChangedListener listener) {
        View.OnFocusChangeListener innerFocusChangeListener =
                view.getOnFocusChangeListener();
        view.setOnFocusChangeListener(this);

        fieldsMap.put(view,
                new ValidatorWrapper(errorView, fieldValidation,
                        innerFocusChangeListener));
        // Only one listener is held, so the last call to this method decides who is notified for
        // every field.
        this.listener = listener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText editText = (EditText) view;

        if (!fieldsMap.containsKey(editText)) {
            return;
        }

        ValidatorWrapper validatorWrapper = fieldsMap.get(editText);

        View.OnFocusChangeListener innerFocusChangeListener =
                validatorWrapper.getInnerFocusChangeListener();
        if (innerFocusChangeListener != null) {
            innerFocusChangeListener
                    .onFocusChange(view, hasFocus);
        }
        FieldValidation fieldValidation = null;
        fieldValidation = validatorWrapper.getFieldValidation();

        TextView errorView = validatorWrapper.getErrorView();

        String editTextString = editText.getText().toString().trim();

        // format empty fields.
        if (editTextString.length() == 0) {
            // Clears whitespace-only text, so a field holding "   " ends up truly empty.
            editText.setText("");
        }

        if (hasFocus
                || editTextString.length() <= 0) {
            // focused or empty fields are reset to the default state
            setDefaultEditText(editText, errorView);
        } else {
            // Writes back the trimmed text, for example "  abc " becomes "abc", before validating;
            // the validator's boolean result is not used here.
            editText.setText(editTextString);
            if (fieldValidation != null) {
                fieldValidation.isInputValid();
            }
        }

        // Reports View.VISIBLE to the listener whenever a field loses focus while empty.
        if (!hasFocus && editTextString.length() == 0 && listener != null) {
            listener.onErrorViewVisibilityChanged(View.VISIBLE);
        }

        if (listener != null) {
            listener.onViewRefocused(view, hasFocus);
        }
    }

    public void setDefaultEditText(EditText editText, TextView errorTextView) {
        // Does nothing when the error view is already GONE, so a field not in error keeps its
        // current background.
        if (errorTextView.getVisibility() != View.GONE) {
            editText.setBackgroundResource(R.drawable.edit_text_form);
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            errorTextView.setVisibility(View.GONE);
        }
    }
}
