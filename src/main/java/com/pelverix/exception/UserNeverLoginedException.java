/*
 * Checked exception carrying only the message its thrower supplies.
 */
package com.pelverix.exception;

public class UserNeverLoginedException extends Exception {
    public UserNeverLoginedException(String message) {
        super(message);
    }
}
