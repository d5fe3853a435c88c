/*
 * Collects form fields whose error indicator is visible, then paints error backgrounds on all of
 * them in one pass through ViewUtils. Callers filter each field first and call applyErrorState
 * last.
 */
package com.jalvirix.delhaize.common.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for applying background error drawables on passed lists of
 * {@link EditText} and {@link Spinner} views which have
 * {@link View#VISIBLE} error visibility.
 */
public class ErrorViewApplier {

    private List<EditText> errorEditTextList;
    private List<Spinner> errorSpinnerList;

    public ErrorViewApplier() {

        errorEditTextList = new ArrayList<>();
        errorSpinnerList = new ArrayList<>();
    }

    public void filterEditTextErrorVisibility(EditText toCheckVisibility,
                                              int errorVisibility) {

        // Only View.VISIBLE counts; INVISIBLE and GONE leave the field out.
        if (errorVisibility == View.VISIBLE) {

            errorEditTextList.add(toCheckVisibility);
        }
    }

    public void filterSpinnerErrorVisibility(Spinner toCheckVisibility,
                                             int errorVisibility) {

        if (errorVisibility == View.VISIBLE) {

            errorSpinnerList.add(toCheckVisibility);
        }
    }

    public void applyErrorState() {

        // The lists are never cleared, so fields collected earlier are painted again on every
        // later call.
        ViewUtils.setErrorBackgroundOnEditText(errorEditTextList
                .toArray(new EditText[errorEditTextList.size()]));
        ViewUtils.setErrorBackgroundOnSpinner(errorSpinnerList
                .toArray(new Spinner[errorSpinnerList.size()]));
    }
}
