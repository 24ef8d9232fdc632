/*
 * Exposes a welfares list of NewWelfareItem; nothing here assigns it.
 */
package com.pelverix.model;

import java.util.List;

public class NewWelfareResult {
    private List<NewWelfareItem> welfares;

    public List<NewWelfareItem> getWelfares() {
        return welfares;
    }
}
