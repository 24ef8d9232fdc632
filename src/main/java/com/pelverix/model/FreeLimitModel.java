/*
 * Exposes a tags list of JXBookTagInfo; nothing in the class assigns it.
 */
package com.pelverix.model;

import java.util.List;

public class FreeLimitModel {
    private List<JXBookTagInfo> tags;

    public List<JXBookTagInfo> getTags() {
        return tags;
    }
}
