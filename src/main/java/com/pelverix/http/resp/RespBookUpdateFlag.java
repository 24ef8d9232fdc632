/*
 * Wraps a list of BookUpdateFlagNew entries under the field name infos.
 */
package com.pelverix.http.resp;

import com.pelverix.model.BookUpdateFlagNew;

import java.util.List;

public class RespBookUpdateFlag {
    private List<BookUpdateFlagNew> infos;

    public List<BookUpdateFlagNew> getInfos() {
        return infos;
    }
}
