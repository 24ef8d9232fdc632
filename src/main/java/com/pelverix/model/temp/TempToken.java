package com.pelverix.model.temp;

/** A user's token (JWT) and the local time it was received. */
public class TempToken {
    private String token;
    private long createTime;

    /**
     * createTime is local clock time, not server time. The token itself has no setter.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
