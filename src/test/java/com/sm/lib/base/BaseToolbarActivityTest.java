/*
 * Checks how BaseToolbarActivity sets up its toolbar: the title from getToolbarTitle, the
 * navigation icon and its click, and the switch to a custom title view. The test screens replace
 * the layout with one built in code. It is a bare Toolbar with the expected id, optionally holding
 * a TextView with the custom title id, so no layout resource is needed.
 */
package com.sm.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.renlemex.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseToolbarActivityTest {

    /** A screen whose layout is a toolbar, with or without the custom title view. */
    public static class PlainTitleScreen extends BaseToolbarActivity {
        /**
         * Set by onNavigationClick to the view it receives, so the test can compare it with the
         * toolbar's button.
         */
        public View clicked;

        public boolean customTitle() {
            return false;
        }

        @Override
        public void initBeforeLayout() {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        public int getLayoutId() {
            // Zero names no layout. The overridden setContentView builds the views itself and
            // ignores whatever id it is given.
            return 0;
        }

        /**
         * The content becomes a Toolbar carrying R.id.toolbar, which is the id the test expects
         * the base class to find and keep as toolbar.
         */
        @Override
        public void setContentView(int layoutResID) {
            Toolbar bar = new Toolbar(this);
            bar.setId(R.id.toolbar);
            if (customTitle()) {
                TextView title = new TextView(this);
                title.setId(R.id.tv_toolbar_title);
                bar.addView(title);
            }
            setContentView(bar);
        }

        @Override
        public String getToolbarTitle() {
            return "任务";
        }

        @Override
        public int getNavigationIconRes() {
            return R.mipmap.qqj_sdk_ic_close;
        }

        @Override
        public void onNavigationClick(View view) {
            clicked = view;
        }
    }

    public static class CustomTitleScreen extends PlainTitleScreen {
        @Override
        public boolean customTitle() {
            return true;
        }
    }

    /**
     * AppCompat's Toolbar adds its navigation button as an ImageButton child once an icon is set.
     * The first such child is taken to be that button, and null means there is no icon.
     */
    static ImageButton navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void titleGoesToToolbarAndNavigationReachesScreen() {
        PlainTitleScreen screen = Robolectric.buildActivity(PlainTitleScreen.class).setup().get();
        // The plain layout has no custom title view, so the title is set on the toolbar itself.
        assertEquals("任务", screen.toolbar.getTitle());
        assertSame(screen.toolbar, screen.findViewById(R.id.toolbar));
        assertNotNull(screen.toolbar.getNavigationIcon());
        ImageButton nav = navigationButton(screen.toolbar);
        nav.performClick();
        assertSame(nav, screen.clicked);
    }

    @Test
    public void titleGoesToCustomTitleViewWhenLayoutHasOne() {
        CustomTitleScreen screen = Robolectric.buildActivity(CustomTitleScreen.class).setup().get();
        TextView title = screen.findViewById(R.id.tv_toolbar_title);
        assertEquals("任务", title.getText().toString());
        // With a custom title view present, the action bar's own title display is off and the
        // toolbar title stays null, so the text shows only once.
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertNull(screen.toolbar.getTitle());
    }
}
