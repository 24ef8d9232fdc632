package com.pelverix.exception;

/** A failed server call, labelled with the name of the API action. */
public class ServerException extends Exception {
    public ServerException(String name, String message) {
        super(message);
    }

    /**
     * Message is name, ": " and the cause's toString, e.g. "login: java.io.IOException: timeout".
     */
    public ServerException(String name, Throwable cause) {
        super(name + ": " + cause, cause);
    }
}
