/*
 * Contract for a field check that reports whether its input is valid.
 */
package com.jalvirix.delhaize.common.utils;

public interface FieldValidation {
    boolean isInputValid();
}
