package com.jalvirix.delhaize.common.validation.fast_and_easy;

/**
 * This class can check a list of {@link ValidationField}
 */
public interface FieldListValidator {

    void addField(ValidationField field);

    /**
     * FieldsValidator checks and marks every field, returning true only when all pass.
     */
    boolean checkAndMarkAllFields();

    void removeField(ValidationField field);
}
