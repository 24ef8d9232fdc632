package com.pelverix.model;

/** Build constants. The shipped build is not a debug build, so its checks and upload paths are on. */
public class AppContast {

    /**
     * Both getters return this one flag, so changing it turns on debug behaviour and raw error
     * messages together.
     */
    private static final boolean DEBUG_MODEL = false;

    public static boolean isDebugModel() {
        return DEBUG_MODEL;
    }

    /** Whether raw error details may be shown to the user (debug builds only). */
    public static boolean isShowErrMsg() {
        return DEBUG_MODEL;
    }
}
