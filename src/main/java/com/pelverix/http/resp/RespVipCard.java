/*
 * Wraps VipCard entries under the field name bookTags.
 */
package com.pelverix.http.resp;

import com.pelverix.model.VipCard;

import java.util.List;

public class RespVipCard {
    private List<VipCard> bookTags;

    public List<VipCard> getBookTags() {
        return bookTags;
    }
}
