/*
 * Checked exception holding only the message given by its thrower.
 */
package com.pelverix.exception;

public class BookFileNotFoundException extends Exception {
    public BookFileNotFoundException(String message) {
        super(message);
    }
}
