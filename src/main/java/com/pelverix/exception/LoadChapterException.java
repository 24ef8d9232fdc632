package com.pelverix.exception;

/** A chapter failed to load; getErrCode() is one of ErrorCode's codes. */
public class LoadChapterException extends Exception {
    private final int errCode;

    public LoadChapterException(int errCode, String message) {
        super(message);
        // Any int is kept as given; nothing checks it against ErrorCode.
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
