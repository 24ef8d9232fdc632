/*
 * Exposes an items list of InstallAppItem; nothing in the class assigns it.
 */
package com.pelverix.model;

import java.util.List;

public class InstallAppResult {
    private List<InstallAppItem> items;

    public List<InstallAppItem> getItems() {
        return items;
    }
}
