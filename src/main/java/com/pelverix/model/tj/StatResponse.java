/*
 * A generic reply wrapper. data has no getter, so only success and code can be read.
 */
package com.pelverix.model.tj;

/** Reply of the statistics server. */
public class StatResponse<T> {
    private boolean success;
    private int code;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }
}
