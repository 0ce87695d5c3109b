/*
 * Stand-in for the Cocos2d-x game engine's activity (org.cocos2dx.lua.AppActivity), which is not
 * served by a public registry: a plain activity that says the game is running.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("游戏运行中");
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
    }
}
