/*
 * Relative endpoints get the "/w2/" segment after the host; isPost() returns true.
 */
package com.pelverix.model;

public class RequestParamImplW2 extends RequestParam {
    public RequestParamImplW2(String url) {
        super(url, "/w2/", true);
    }
}
