package com.pelverix.util;

import com.pelverix.model.User;

/** Flags worked out from the saved settings. */
public class SettingsFlags {

    /** A real (not temporary) user is logged in. */
    public static boolean isLogin() {
        User user = UserManager.getUser();
        // A temporary user counts as not logged in.
        return user != null && !user.isTempUser();
    }
}
