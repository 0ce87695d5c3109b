/*
 * Holds the game screen back until the phone-state and storage permissions are granted and the
 * QqjSdk has initialised. onCreate shows the splash layout and asks for all of PERMISSIONS in one
 * request. Only when every one is granted does launchGame initialise the SDK, and only its success
 * callback opens AppActivity and closes the splash. A permanent denial sends the user to the
 * system permission page, and onActivityResult checks the grants again for request code 0x401
 * before launching.
 */
package com.rallelio.westplane;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.renlemex.sdk.QqjSdk;
import com.renlemex.sdk.callback.QqjSdkInitCallback;

import java.util.List;

import org.cocos2dx.lua.AppActivity;

public class SplashActivity extends AppCompatActivity {
    public final static String QQJ_KEY = "YOUR_QQJ_KEY";
    public final static String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        XXPermissions.with(this)
                .permission(PERMISSIONS)
                .request(new OnPermissionCallback() {
                    // 权限请求成功后的回调
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only part of the list was granted; a toast is then the
                        // only response and the splash stays on screen.
                        if (all) {
                            // 申请的权限全部允许
                            launchGame();
                        } else {
                            // 权限不够
                            toast("权限不足");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never marks a denial the system will not prompt for again, so the
                        // settings page is the only way left to grant it.
                        if (never) {
                            toast("被永久拒绝授权，请手动授予权限");
                            // 跳转到权限设置页面
                            XXPermissions.startPermissionActivity(SplashActivity.this, permissions);
                        } else {
                            toast("获取权限失败");
                        }
                    }
                });
    }

    private void launchGame() {
        // Initialisation reports back through the callback, so the game activity is started from
        // onSuccess rather than right after this call.
        QqjSdk.init(QQJ_KEY, null, getApplicationContext(), new QqjSdkInitCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(SplashActivity.this, AppActivity.class);
                startActivity(intent);
                // Finishing the splash keeps Back in the game from returning here.
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure is only logged, so the splash stays open and the game is not started.
                Log.d("qqj", "sdk init fail:" + code + "," + msg);
            }
        });
    }

    private void toast(String content) {
        Toast.makeText(SplashActivity.this, content, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x401) {
            // Storage is checked as the library's STORAGE group rather than as the two separate
            // entries in PERMISSIONS.
            if (XXPermissions.isGranted(this, Manifest.permission.READ_PHONE_STATE) && XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                launchGame();
            } else {
                toast("用户没有权限");
            }
        }
    }
}
