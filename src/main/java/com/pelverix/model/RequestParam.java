package com.pelverix.model;

import java.io.Serializable;

import app.api.ApiClient;

/**
 * An endpoint and the kind of request it is. getUrl() is the kind's prefix and the endpoint joined
 * as they are; an absolute endpoint is used unchanged. isPost() tells the client the verb: POST with
 * a JSON body, or GET with a query string.
 */
public abstract class RequestParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String url;
    private final String segment;
    private final boolean post;
    /**
     * The constructor does not set this, so it stays false unless setUseJWT(true) is called.
     */
    private boolean useJWT;

    protected RequestParam(String url, String segment, boolean post) {
        this.url = url;
        this.segment = segment;
        this.post = post;
    }

    public static String PREFIX_URL_1() {
        return ApiClient.getApiHost();
    }

    public String getPrefixUrl() {
        // The host plus the kind's segment. ImplW3 has an empty segment, so its prefix is the host
        // alone.
        return PREFIX_URL_1() + segment;
    }

    public String getUrl() {
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://"))
            return url;
        return getPrefixUrl() + url;
    }

    public boolean isPost() {
        return post;
    }

    public boolean isUseJWT() {
        return useJWT;
    }

    /**
     * Returns this, so it can be chained onto the constructor.
     */
    public RequestParam setUseJWT(boolean useJWT) {
        this.useJWT = useJWT;
        return this;
    }
}
