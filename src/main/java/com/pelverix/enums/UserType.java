package com.pelverix.enums;

/** Sent by name: a temporary user or one bound to an account. */
public enum UserType {
    /**
     * Sent by name, so renaming a constant changes the value the server receives.
     */
    temp, bind
}
