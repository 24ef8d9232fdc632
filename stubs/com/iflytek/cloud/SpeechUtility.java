// Stands in for iFlytek MSC: the speech service entry; the stand-in engine runs in-process, so it is always installed.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        return true;
    }

    /** "tts": the engine's voices as JSON; the stand-in has one. */
    public String getParameter(String key) {
        if ("tts".equals(key)) {
            return "{\"ret\":0,\"result\":{\"tts\":[{\"name\":\"xiaojing\",\"nickname\":\"xiaojing\",\"selected\":\"1\"}]}}";
        }
        return null;
    }

    /** The stand-in engine has no settings screen. */
    public void openEngineSettings(String type) {
    }
}
