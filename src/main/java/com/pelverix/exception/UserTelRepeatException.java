/*
 * Checked exception with no state beyond the caller's message.
 */
package com.pelverix.exception;

public class UserTelRepeatException extends Exception {
    public UserTelRepeatException(String message) {
        super(message);
    }
}
