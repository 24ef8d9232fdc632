package com.pelverix.http.resp;

/** A small reply of one or two values: bookId, expire ("yyyy-MM-dd HH:mm:ss"), bigTagType, bean. */
public class RespTemp {
    private String bookId;
    private String expire;
    /**
     * Ints stay 0 when the reply omits them, which looks the same as a sent 0.
     */
    private int bigTagType;
    private int bean;

    public String getBookId() {
        return bookId;
    }

    public String getExpire() {
        return expire;
    }

    public int getBigTagType() {
        return bigTagType;
    }

    public int getBean() {
        return bean;
    }
}
