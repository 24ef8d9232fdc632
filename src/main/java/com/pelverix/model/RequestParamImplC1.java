/*
 * Relative endpoints get the "/c1/" segment after the host; isPost() returns false.
 */
package com.pelverix.model;

public class RequestParamImplC1 extends RequestParam {
    public RequestParamImplC1(String url) {
        super(url, "/c1/", false);
    }
}
