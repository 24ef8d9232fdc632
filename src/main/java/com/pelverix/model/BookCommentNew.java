package com.pelverix.model;

import java.util.List;

/** A page of comments; end is true on the last page. */
public class BookCommentNew {
    private boolean end;
    private List<BookComment> comments;

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setComments(List<BookComment> comments) {
        this.comments = comments;
    }
}
