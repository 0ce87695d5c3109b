/*
 * Status icon for a player, with three modes. Loading shows a continuously rotating load icon.
 * Playing shows a static play icon. Suspended hides the view with the suspend icon set. The state
 * field records the last mode set: 1 loading, 2 playing, 3 suspended.
 */
package ad.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.renlemex.ad.R;

public class LoadingView extends ImageView {

    public Context context;

    public LoadingView(Context context) {
        super(context);
        this.context = context;
    }


    // 1 加载中，2 播放中，3 暂停
    public int state = 1;

    /**
     * 显示加载图标
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        state = 1;
        setImageResource(R.mipmap.qqj_sdk_ic_listeningmodule_load);
        // Any running animation is dropped before the rotation is loaded and started.
        clearAnimation();
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.qqj_sdk_rotate_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());
        startAnimation(operatingAnim);
    }

    /**
     * 隐藏并切换为暂停图标
     */
    public void showSuspended() {
        // The suspend icon is set while the view is hidden, so it only appears if the view is
        // later made visible without calling another show method.
        setVisibility(GONE);
        state = 3;
        clearAnimation();
        setImageResource(R.mipmap.qqj_sdk_ic_listeningmodule_suspend);
    }

    /**
     * 显示播放图标
     */
    public void showPlaying() {
        setVisibility(VISIBLE);
        state = 2;
        clearAnimation();
        setImageResource(R.mipmap.qqj_sdk_ic_listeningmodule_play);
    }

    public int getState() {
        return state;
    }
}
