/*
 * Checked exception; it adds nothing to Exception but a message constructor.
 */
package com.pelverix.exception;

public class YZMErrorException extends Exception {
    public YZMErrorException(String message) {
        super(message);
    }
}
