/*
 * Uses an empty segment, so a relative endpoint joins the host directly; isPost() returns true.
 */
package com.pelverix.model;

public class RequestParamImplW3 extends RequestParam {
    public RequestParamImplW3(String url) {
        super(url, "", true);
    }
}
