/*
 * Wraps a list of RespHobbyItem under the field name tagBooks.
 */
package com.pelverix.http.resp;

import java.util.List;

public class RespHobbyItemsWrapper {
    private List<RespHobbyItem> tagBooks;

    public List<RespHobbyItem> getTagBooks() {
        return tagBooks;
    }
}
