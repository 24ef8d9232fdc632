/*
 * Checked exception whose only content is the message passed in.
 */
package com.pelverix.exception;

public class UserRepeatWelfareRewardException extends Exception {
    public UserRepeatWelfareRewardException(String message) {
        super(message);
    }
}
