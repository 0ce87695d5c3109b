/*
 * Builds on BaseActivity's initViews to install a Toolbar as the action bar, so every layout from
 * getLayoutId needs a view with id toolbar. A custom title view is used when the layout has one;
 * otherwise the toolbar's own title is used. Subclasses supply the title text and may supply a
 * navigation icon, and navigation taps reach them through onNavigationClick.
 */
package com.sm.lib.base;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.network.NetworkListener;
import app.util.NavigationClickListener;

import com.renlemex.ad.R;

public abstract class BaseToolbarActivity extends BaseActivity implements NetworkListener {
    public Toolbar toolbar;

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        // 安全检测：确保自定义标题存在
        if (tvTitle != null) {
            // 使用自定义标题方式
            setSupportActionBar(toolbar);
            tvTitle.setText(getToolbarTitle());
            // getSupportActionBar returns this toolbar only after setSupportActionBar, which is
            // why the order matters. Hiding the built-in title stops it from drawing next to the
            // custom one.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } else {
            // 使用默认标题方式
            toolbar.setTitle(getToolbarTitle());
            setSupportActionBar(toolbar);
        }
        int iconResId = getNavigationIconRes();
        // -1 means no icon, and it is what the default getNavigationIconRes returns.
        if (iconResId != -1) {
            toolbar.setNavigationIcon(iconResId);
        }
        toolbar.setNavigationOnClickListener(new NavigationClickListener() {
            @Override
            public void onViewClick(View view) {
                onNavigationClick(view);
            }
        });
    }

    public abstract String getToolbarTitle();

    public void onNavigationClick(View view) {
    }

    public int getNavigationIconRes() {
        return -1;
    }

    /**
     * Declared final and returns false, so no subclass can handle menu item selection here.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
