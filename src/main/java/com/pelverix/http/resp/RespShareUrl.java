/*
 * Carries one string field, url, exposed read-only through getUrl.
 */
package com.pelverix.http.resp;

public class RespShareUrl {
    private String url;

    public String getUrl() {
        return url;
    }
}
