package com.pelverix.model.temp;

import com.pelverix.model.NewKeyModel;

/** The decryption key of a downloaded book. */
public class TempKey {
    private String key;

    public String getKey() {
        return key;
    }

    public NewKeyModel toNewKeyModel() {
        // The key text is passed on unchanged.
        return new NewKeyModel(key);
    }
}
