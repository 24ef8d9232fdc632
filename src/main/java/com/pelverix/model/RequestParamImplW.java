/*
 * Relative endpoints get the "/w/" segment after the host; isPost() returns true.
 */
package com.pelverix.model;

public class RequestParamImplW extends RequestParam {
    public RequestParamImplW(String url) {
        super(url, "/w/", true);
    }
}
