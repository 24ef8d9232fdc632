/*
 * Relative endpoints get the "/c/" segment after the host; isPost() returns false.
 */
package com.pelverix.model;

public class RequestParamImplC extends RequestParam {
    public RequestParamImplC(String url) {
        super(url, "/c/", false);
    }
}
