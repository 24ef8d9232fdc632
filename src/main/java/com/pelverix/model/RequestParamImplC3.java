/*
 * Relative endpoints get the "/c3/" segment after the host; isPost() returns false.
 */
package com.pelverix.model;

public class RequestParamImplC3 extends RequestParam {
    public RequestParamImplC3(String url) {
        super(url, "/c3/", false);
    }
}
