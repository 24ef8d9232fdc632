package com.pelverix.task;

/** What a phone verification code is for: set a password, bind the phone, or register. */
public class BindTelVerificationCodeToBindTask {

    /**
     * Reordering the constants changes their ordinal values.
     */
    public enum Operate_Type {
        Set, Bind, Register
    }
}
