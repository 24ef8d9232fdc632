/*
 * Wraps a list of MsgItem entries under the field name msgs.
 */
package com.pelverix.http.resp;

import com.pelverix.model.MsgItem;

import java.util.List;

public class RespMsgItem {
    private List<MsgItem> msgs;

    public List<MsgItem> getMsgs() {
        return msgs;
    }
}
