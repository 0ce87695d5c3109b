/*
 * Stand-in for the XXPermissions library (com.hjq.permissions), which is not served by a registry
 * here: a small working replacement with only what the app calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * Some or all of the permissions are granted; all is true when every requested one is.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Some permissions were denied; never is true when one of them was denied for good.
     */
    void onDenied(List<String> permissions, boolean never);
}
