package com.pelverix.model.resp;

import com.pelverix.model.bookdetail.BookInfo;

/** Reply to redeeming a code; award types 3 and 4 give a book (bookId). */
public class ExchangeResult {
    private int awardType;
    private String bookId;
    private BookInfo bookInfo;

    public int getAwardType() {
        return awardType;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * bookInfo has no getter here. It is only stored, separately from bookId.
     */
    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }
}
