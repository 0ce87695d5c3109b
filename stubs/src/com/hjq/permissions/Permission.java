/*
 * Stand-in for the XXPermissions library (com.hjq.permissions), which is not served by a registry
 * here: a small working replacement with only what the app calls.
 */
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

    public static final class Group {
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
