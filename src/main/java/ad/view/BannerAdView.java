/*
 * Builds a banner ad from one ad bean and a display config. The constructor inflates the layout,
 * finds the child views, applies the config colours, and then binds the bean. Template 3 shows the
 * ad image as a full background with the second close button. Every other template shows icon,
 * title, description and optional button inside a 16:9 card sized from the screen height. Taps on
 * the content open the ad through AdClickHandler and then report to the callback. Taps on either
 * close button report onClose. The first time the view becomes visible, the callback gets onShow
 * once.
 */
package ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.api.InnerAdContentApi;

import app.ad.action.AdClickHandler;
import app.ads.DensityUtil;
import app.ads.ScreenUtil;
import app.image.ImageLoader;

/**
 * @Description: 广告view
 */
public class BannerAdView extends RelativeLayout implements View.OnClickListener {

    // 1 未展示，2 已展示
    public int state = 1;
    public Context context;
    public TextView titleView;
    public TextView descView;
    public ImageView backgroundView;
    public CardView cardView;
    public ImageView iconView;
    public TextView buttonView;

    public InnerAdContentApi.SmAdInfoBean adInfo;
    public QqjBannerCallback callback;
    public QqjAdConf adConf;

    /**
     * Static bridge used by the content click listeners, so a tap always goes through openAdPage.
     */
    private static void handleAdClick(BannerAdView adView) {
        adView.openAdPage();
    }


    /**
     * Fields are assigned before initViews because applyColors reads adConf. initViews must run
     * before bindData because bindData uses the views it finds.
     */
    public BannerAdView(Context context, InnerAdContentApi.SmAdInfoBean bean, QqjAdConf adConf, QqjBannerCallback callback) {
        super(context);
        this.context = context;
        this.adInfo = bean;
        this.adConf = adConf;
        this.callback = callback;
        initViews();
        bindData();
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.qqj_sdk_sm_banner_layout, this);
        iconView = findViewById(R.id.iv_sm_bannerview);
        titleView = findViewById(R.id.tv_title_sm_bannerview);
        descView = findViewById(R.id.tv_des_sm_bannerview);
        cardView = findViewById(R.id.cardview_sm_bannerview);
        buttonView = findViewById(R.id.tv_btn_sm_bannerview);
        backgroundView = findViewById(R.id.iv_bg_sm_bannerview);

        // This white background is only a default: applyColors, called at the end of this method,
        // replaces it with the config background colour.
        findViewById(R.id.lay_sm_bannerview).setBackgroundColor(getResources().getColor(R.color.ffffff));
        findViewById(R.id.tv_close_sm_bannerview).setOnClickListener(this);
        findViewById(R.id.tv_close_sm_bannerview2).setOnClickListener(this);

        applyColors();
    }

    /**
     * adConf must be non-null here. Only titleView is checked, and descView and the root layout
     * are assumed to exist whenever it does.
     */
    public final void applyColors() {
        if (null != titleView) {
            titleView.setTextColor(adConf.getTitleColor());
            descView.setTextColor(adConf.getDescColor());
            findViewById(R.id.lay_sm_bannerview).setBackgroundColor(adConf.getBgColor());
        }


    }

    public final void layoutCard() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: a 1920 px screen with dp2px(10) = 30 gives height 1920 / 6 - 30 = 290. Width is
        // then 290 / 9.0 * 16 = 515.5, truncated to 515.
        layoutParams.height = ScreenUtil.getScreenHeight(context) / 6 - DensityUtil.dp2px(context, 10);
        layoutParams.width = (int) ((layoutParams.height / 9.0) * 16);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = DensityUtil.dp2px(context, 7);
        cardView.setLayoutParams(layoutParams);
    }

    /**
     * 加载数据
     */
    public void bindData() {
        // With no context or bean, nothing is bound and no content click listener is attached, so
        // taps do nothing.
        if (context != null && adInfo != null) {
            if (adInfo.template == 3) {
                buttonView.setVisibility(GONE);
                findViewById(R.id.tv_close_sm_bannerview).setVisibility(GONE);
                findViewById(R.id.tv_close_sm_bannerview2).setVisibility(VISIBLE);
                ImageLoader.loadImage(context, adInfo.ad_img, backgroundView);
            } else {
                findViewById(R.id.tv_close_sm_bannerview2).setVisibility(GONE);
                findViewById(R.id.tv_close_sm_bannerview).setVisibility(VISIBLE);

                layoutCard();
                // A null or empty button name hides the button rather than leaving the layout's
                // default text.
                if (TextUtils.isEmpty(adInfo.ad_btn_name)) {
                    buttonView.setVisibility(GONE);
                } else {
                    buttonView.setText(adInfo.ad_btn_name);
                }
                titleView.setText(adInfo.adTitle);
                descView.setText(adInfo.ad_desc);
                backgroundView.setVisibility(GONE);
                ImageLoader.loadImageSized(context, adInfo.ad_img, iconView, 0, 0);
            }
            // The background image is GONE outside template 3, so there only the root layout
            // receives taps.
            setSmMyClick(backgroundView);
            setSmMyClick(findViewById(R.id.lay_sm_bannerview));
        }
    }

    public final void openAdPage() {
        // Each tap creates a new handler for the current bean.
        new AdClickHandler(context, adInfo).handleClick();
    }

    private void setSmMyClick(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad page is opened before the callback hears of the click.
                handleAdClick(BannerAdView.this);
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both close buttons share this listener, and any other view routed here is ignored.
        if (view.getId() == R.id.tv_close_sm_bannerview || view.getId() == R.id.tv_close_sm_bannerview2) {
            if (callback != null) {
                callback.onClose();
            }
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        //view可见时记录（只记录一次）
        if (visibility == View.VISIBLE && state == 1) {
            state = 2;
            if (callback != null) {
                callback.onShow();
            }
        }
    }
}
