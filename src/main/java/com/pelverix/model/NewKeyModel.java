/*
 * Wraps one final string set by the constructor and returned unchanged by getKey.
 */
package com.pelverix.model;

/** A book's decryption key. */
public class NewKeyModel {
    private final String key;

    public NewKeyModel(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
