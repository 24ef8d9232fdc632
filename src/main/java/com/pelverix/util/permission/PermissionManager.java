/*
 * Requests runtime permissions and routes the result to a callback. When every permission is
 * already granted, requestPermissions calls onGranted at once; otherwise it stores the callback
 * under a fresh request code and asks the system. The activity must forward its result to
 * onRequestPermissionsResult, which removes the callback so that it fires once.
 */
package com.pelverix.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime permission requests with a callback. The activity hands the system's answer to
 * {@link #onRequestPermissionsResult}.
 */
public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();
    private final Map<Integer, PermissionCallback> pending = new ConcurrentHashMap<>();
    /**
     * Codes count up from 0x5000, one per system request, and key the pending callbacks.
     */
    private int nextCode = 0x5000;

    public static PermissionManager getInstance() {
        return instance;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        boolean all = true;
        // An empty permissions array leaves all true, so onGranted runs at once.
        for (String p : permissions) all &= activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
        if (all) {
            callback.onGranted();
            return;
        }
        int code = nextCode++;
        pending.put(code, callback);
        activity.requestPermissions(permissions, code);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        // A code this manager did not issue, or one already answered, is ignored.
        if (callback == null) return;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Reports only the first refused permission and skips the rest.
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }
}
