/*
 * Checked exception in this package, separate from java.security's same-named class.
 */
package com.pelverix.exception;

public class InvalidKeyException extends Exception {
    public InvalidKeyException(String message) {
        super(message);
    }
}
