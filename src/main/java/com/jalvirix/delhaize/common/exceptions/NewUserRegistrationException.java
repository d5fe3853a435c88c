/*
 * Checked exception that takes a message and can optionally wrap a cause; serialVersionUID pins
 * its serialized form.
 */
package com.jalvirix.delhaize.common.exceptions;

public class NewUserRegistrationException extends Exception {

    private static final long serialVersionUID = 1L;
    public NewUserRegistrationException(String string) {
        super(string);
    }

    public NewUserRegistrationException(String message, Throwable t) {
        super(message, t);
    }
}
