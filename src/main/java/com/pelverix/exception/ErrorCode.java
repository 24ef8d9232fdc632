package com.pelverix.exception;

/** Error codes carried by LoadChapterException. */
public final class ErrorCode {
    /** The chapter could not be loaded for a passing reason; opening it again may work. */
    public static final int CODE_001 = 1;

    /**
     * A holder of constants only; it is never instantiated.
     */
    private ErrorCode() {
    }
}
