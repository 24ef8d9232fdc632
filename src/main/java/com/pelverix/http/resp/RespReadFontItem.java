/*
 * Wraps a list of ReadFontItem entries under the field name fonts.
 */
package com.pelverix.http.resp;

import com.pelverix.model.ReadFontItem;

import java.util.List;

public class RespReadFontItem {
    private List<ReadFontItem> fonts;

    public List<ReadFontItem> getFonts() {
        return fonts;
    }
}
