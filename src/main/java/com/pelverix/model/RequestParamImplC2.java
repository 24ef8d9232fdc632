/*
 * Relative endpoints get the "/c2/" segment after the host; isPost() returns false.
 */
package com.pelverix.model;

public class RequestParamImplC2 extends RequestParam {
    public RequestParamImplC2(String url) {
        super(url, "/c2/", false);
    }
}
