/*
 * Shows a splash ad from an ad info bean: it inflates the layout, loads the ad image, and runs a
 * countdown on a Timer thread that updates the skip label through the Activity's UI thread. A tap
 * on the skip label, or the countdown reaching zero, cancels the timer and calls onSkip, then
 * clears the callback so onSkip fires at most once. Tapping the image reports onClick and passes
 * the ad to AdClickHandler. The context must be an Activity, and setAdCallBack must run before the
 * countdown ends for onSkip to be delivered.
 */
package ad.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ad.action.AdClickHandler;
import app.image.ImageLoader;

import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.api.InnerAdContentApi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏view
 */
public class SplashView extends LinearLayout {
    public Context context;
    public InnerAdContentApi.SmAdInfoBean adInfo;
    public Timer timer;
    /**
     * Placeholder only: initView replaces it with close_time, or 6 when that is not positive.
     */
    public int countdown = 6;
    public TextView time;
    public ImageView adImage;
    public QqjSplashCallback adCallback;
    public Activity activity;
    public boolean clickEnabled = true;

    public SplashView(Context context, InnerAdContentApi.SmAdInfoBean adInfo) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException for a non-Activity context; the Activity is needed so
        // timer ticks can post label updates and onSkip to the UI thread.
        this.activity = (Activity) context;
        this.adInfo = adInfo;
        initView();
    }

    public void setAdCallBack(QqjSplashCallback adCallback) {
        this.adCallback = adCallback;
    }

    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.qqj_sdk_sm_splash_layout, this);

        this.adImage = findViewById(R.id.sm_splash_iv);
        time = findViewById(R.id.sm_splash_time_tv);
        time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timer != null) {
                    timer.cancel();
                }
                if (adCallback != null) {
                    adCallback.onSkip();
                    // Nulling the callback stops the timer's zero-tick path from calling onSkip a
                    // second time.
                    adCallback = null;

                }
            }
        });

        // A close_time of 0 or below falls back to 6, so the label starts at 6 and the ad skips
        // itself after six ticks.
        countdown = adInfo.close_time;
        if (countdown <= 0) {
            countdown = 6;
        }
        time.setText("跳过 " + countdown);

        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is never set back to true, so only the first tap in this view's
                // lifetime reports a click and triggers the jump.
                if (clickEnabled) {
                    clickEnabled = false;
                    if (adCallback != null) {
                        adCallback.onClick();
                    }
                    if (adInfo != null) {
                        new AdClickHandler(context, adInfo).handleClick();
                    }
                }
            }
        });


        ImageLoader.loadImageSized(context, adInfo.ad_img, adImage, 0, 0);


        // The first tick comes after 1000 ms, then one every 1000 ms. With countdown 3, the ticks
        // show 2 and 1, and the third tick reaches 0, cancels the timer and posts onSkip.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown = countdown - 1;
                // At zero the label is left unchanged, because that tick ends the splash instead.
                if (countdown != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time.setText("跳过 " + countdown);
                        }
                    });
                }
                if (countdown <= 0) {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adCallback != null) {
                                adCallback.onSkip();
                                adCallback = null;
                            }

                        }
                    });
                }
            }
        }, 1000, 1000);
    }


}
