package com.pelverix.model;

import java.util.List;

/** A page of a user's replies, shown in the comment list views. */
public class BookUserReply {
    private boolean end;
    private List<BookComment> replies;

    /**
     * True on the last page, so no further page should be asked for.
     */
    public boolean isEnd() {
        return end;
    }

    public List<BookComment> getReplies() {
        return replies;
    }
}
