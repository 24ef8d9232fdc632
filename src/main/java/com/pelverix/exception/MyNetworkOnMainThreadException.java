/*
 * A checked Exception carrying a message, so callers must catch or declare it.
 */
package com.pelverix.exception;

public class MyNetworkOnMainThreadException extends Exception {
    public MyNetworkOnMainThreadException(String message) {
        super(message);
    }
}
