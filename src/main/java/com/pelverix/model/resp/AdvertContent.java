/*
 * Holds one JXTitle2 value under the field ad, with no setter.
 */
package com.pelverix.model.resp;

import com.pelverix.model.JXTitle2;

public class AdvertContent {
    private JXTitle2 ad;

    public JXTitle2 getAd() {
        return ad;
    }
}
