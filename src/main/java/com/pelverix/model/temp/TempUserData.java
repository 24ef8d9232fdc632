package com.pelverix.model.temp;

/** Login reply: resultType 1 ok, 2 failed, 3 unknown user name, 4 wrong password. */
public class TempUserData {
    /**
     * A fresh instance reads 0, which is none of the listed results.
     */
    private int resultType;
    private TempUser user;

    public int getResultType() {
        return resultType;
    }

    public TempUser getUser() {
        return user;
    }
}
