/*
 * The answer to a permission request: granted, or denied with a refused permission's name.
 */
package com.pelverix.util.permission;

public interface PermissionCallback {

    void onGranted();

    void onDenied(String msg);
}
