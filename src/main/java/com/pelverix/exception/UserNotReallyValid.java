package com.pelverix.exception;

/** The server says the user is not a valid (non-temporary) user for this action (code 3001). */
public class UserNotReallyValid extends Exception {
    public UserNotReallyValid() {
        // Fixed message; callers cannot supply their own.
        super("用户无效");
    }
}
