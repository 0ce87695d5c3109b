/*
 * Stand-in for the XXPermissions library (com.hjq.permissions), which is not served by a registry
 * here: a small working replacement on Activity.requestPermissions and the permission checks.
 * Before Android 6.0 every permission counts as granted.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    public final Activity activity;
    public String[] permissions;

    public XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        // Each call replaces the earlier list, whereas the real library adds the new permissions
        // to those already set.
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks for the permissions not yet granted. When all are granted already, onGranted(all, true)
     * comes at once.
     */
    public void request(OnPermissionCallback callback) {
        List<String> asking = new ArrayList<>();
        // Calling request before permission(...) throws NullPointerException here, since nothing
        // checks the list; the real library rejects an empty request with its own exception.
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                asking.add(permission);
            }
        }
        if (asking.isEmpty()) {
            callback.onGranted(Arrays.asList(permissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.asking = asking.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the app's settings page; the activity gets onActivityResult with request code 0x401.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 0x401);
    }

    /**
     * Headless fragment that receives the system's answer, since the asking activity is the
     * caller's.
     */
    public static class PermissionFragment extends Fragment {
        public String[] permissions;
        public String[] asking;
        public OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across a rotation, so the answer still finds the callback.
            setRetainInstance(true);
            if (callback == null) {
                // Recreated by the system without a request: nothing to ask.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(asking, 0x400);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            Activity activity = getActivity();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(names[i]);
                }
            }
            List<String> granted = new ArrayList<>(Arrays.asList(permissions));
            granted.removeAll(denied);
            boolean never = false;
            for (String permission : denied) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    never = true;
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                callback.onGranted(granted, granted.size() == permissions.length);
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
        }
    }
}
