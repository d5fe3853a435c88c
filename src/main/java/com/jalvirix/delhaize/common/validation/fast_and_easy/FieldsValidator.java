/*
 * Checks a held list of fields together, marking each one and returning true only if all of them
 * pass.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * This class can be used to check a list of {@link ValidationField}
 */
public class FieldsValidator implements FieldListValidator {

    private List<ValidationField> fields;

    /**
     * The caller's list is stored as given, so addField and removeField change that same list.
     */
    public FieldsValidator(@NonNull List<ValidationField> fields) {
        this.fields = fields;
    }

    @Override
    public void addField(ValidationField field) {
        fields.add(field);
    }

    @Override
    public void removeField(ValidationField field) {
        fields.remove(field);
    }

    @Override
    public boolean checkAndMarkAllFields() {
        boolean isValid = true;
        for (ValidationField field : fields) {
            // &= does not short-circuit, so fields after a failure are still checked and marked;
            // results true, false, true give false, and an empty list gives true.
            isValid &= field.checkAndMarkField();
        }
        return isValid;
    }
}
