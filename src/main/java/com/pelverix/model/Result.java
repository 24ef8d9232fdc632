/*
 * Read-only legacy envelope. Unlike ResponseModel, its status is a string, so callers compare it
 * as text. The payload type T comes from the caller, and extendInfo maps string keys to string
 * values.
 */
package com.pelverix.model;

import java.util.Map;

/** Reply of the legacy API: {"status":"1","message":..,"returnJSON":..,"extendInfo":{..}}. */
public class Result<T> {
    private String status;
    private String message;
    private T returnJSON;
    private Map<String, String> extendInfo;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getReturnJSON() {
        return returnJSON;
    }

    public Map<String, String> getExtendInfo() {
        return extendInfo;
    }
}
