package com.pelverix.model.temp;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.model.User;

/** The user in the login reply: the User fields plus the reader group (bigTagType). */
public class TempUser extends User {
    private int bigTagType;

    public int getBigTagType() {
        return bigTagType;
    }

    public User toUser() {
        // The JSON copy keeps every User field and drops bigTagType, which gives a plain User.
        return GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(this), User.class);
    }
}
