/*
 * Checked exception; carries nothing beyond the message passed in.
 */
package com.pelverix.exception;

public class GoldCoinTooLittleException extends Exception {
    public GoldCoinTooLittleException(String message) {
        super(message);
    }
}
