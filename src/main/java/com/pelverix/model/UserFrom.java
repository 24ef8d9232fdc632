package com.pelverix.model;

/** Where a loaded user came from: the local cache or the server. */
public enum UserFrom {
    /**
     * Renaming a constant changes its name() and any text compared with it.
     */
    Locale, Server
}
