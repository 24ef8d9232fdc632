/*
 * Read-only envelope with no setters and no constructor arguments, so its fields are filled from
 * outside. The getters interpret nothing: status and code come back exactly as stored, and T is
 * fixed by the caller's type.
 */
package com.pelverix.model;

/** Reply of the kind-based API: {"status":200,"code":0,"msg":..,"data":..,"t":"server time"}. */
public class ResponseModel<T> {
    private int status;
    private int code;
    private String msg;
    private T data;
    private String t;

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getT() {
        return t;
    }
}
