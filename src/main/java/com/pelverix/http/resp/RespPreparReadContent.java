/*
 * Wraps a list of PrepareReadContent entries under the field name prcs.
 */
package com.pelverix.http.resp;

import com.pelverix.model.PrepareReadContent;

import java.util.List;

public class RespPreparReadContent {
    private List<PrepareReadContent> prcs;

    public List<PrepareReadContent> getPrcs() {
        return prcs;
    }
}
