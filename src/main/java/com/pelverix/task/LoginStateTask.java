package com.pelverix.task;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.pelverix.activity.MainActivity;
import com.pelverix.service.SettingService;

/** Tells every screen, and the user centre, that the logged-in user changed. */
public class LoginStateTask {

    public static void notifyLoginChanged() {
        // Location.any sends the event to every screen. The user centre is also told directly
        // below.
        BaseApplication.getDefaultMessageSender().sendEvent(new BaseEvent(Location.any, SettingService.EVENT_USER_LOGIN));
        MainActivity.sendUserCenterEvent();
    }
}
