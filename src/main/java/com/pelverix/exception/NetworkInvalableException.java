/*
 * Takes no arguments and always carries the same fixed message.
 */
package com.pelverix.exception;

/** No network connection. */
public class NetworkInvalableException extends Exception {
    public NetworkInvalableException() {
        super("网络不可用");
    }
}
