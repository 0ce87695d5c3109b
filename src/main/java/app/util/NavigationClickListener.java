/*
 * Adapter that forwards each click to onViewClick, so subclasses write only that method.
 */
package app.util;

import android.view.View;

/**
 * 导航按钮点击
 */
public abstract class NavigationClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
