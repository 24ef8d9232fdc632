/*
 * Relative endpoints get the "/u/" segment after the host; isPost() returns false.
 */
package com.pelverix.model;

public class RequestParamImplU extends RequestParam {
    public RequestParamImplU(String url) {
        super(url, "/u/", false);
    }
}
