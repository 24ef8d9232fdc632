/*
 * Relative endpoints get the "/w1/" segment after the host; isPost() returns true.
 */
package com.pelverix.model;

public class RequestParamImplW1 extends RequestParam {
    public RequestParamImplW1(String url) {
        super(url, "/w1/", true);
    }
}
