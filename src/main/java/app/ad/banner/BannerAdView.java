/*
 * Builds the banner view for one native ad. The constructor inflates a fixed layout, applies the
 * colours from adConf, binds the ad data to the views and registers an event listener on it. The
 * ad SDK reports exposure, click and error events through that listener, and each one is passed on
 * to the QqjBannerCallback. exposeState limits onShow to the first exposure. The close view is the
 * only view wired to this class's own click handler. The card that holds the image is sized from
 * the screen height into a 16:9 box.
 */
package app.ad.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.image.ImageLoader;
import app.ads.Logger;
import app.ads.DensityUtil;
import app.ads.ScreenUtil;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjBannerCallback;

import java.util.ArrayList;
import java.util.List;

public class BannerAdView extends NativeAdContainer
        implements View.OnClickListener {

    public TextView titleView, actionButton;
    public TextView descView;
    public ImageView cover;
    public CardView cardView;

    public Context context;

    public NativeUnifiedADData adData;
    public QqjAdConf adConf;
    public QqjBannerCallback callback;

    // 1 表示尚未曝光，首次曝光后置为 2，保证 onShow 只回调一次
    public int exposeState = 1;

    /**
     * Every field is set before initViews and bindAdData run, because applyTheme reads adConf and
     * bindAdData reads context and adData.
     */
    public BannerAdView(Context context, NativeUnifiedADData adData, QqjAdConf adConf, QqjBannerCallback callback) {
        super(context);
        this.context = context;
        this.adData = adData;
        this.adConf = adConf;
        this.callback = callback;
        initViews();
        bindAdData();
    }

    private void setAdListener(final NativeUnifiedADData nativeUnifiedADData) {
        nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // Later exposures skip this block, so onShow fires at most once per view even if
                // the SDK reports exposure again; the log line still runs each time.
                if (exposeState == 1) {
                    exposeState = 2;
                    if (callback != null) {
                        callback.onShow();
                    }
                }
                Logger.log("onADExposed: "
                        + nativeUnifiedADData.getTitle());
            }

            @Override
            public void onADClicked() {
                Logger.log("onADClicked: "
                        + nativeUnifiedADData.getTitle());
                if (callback != null) {
                    callback.onClick();
                }
            }

            @Override
            public void onADError(AdError error) {
                Logger.log( "onADError error code :"
                        + error.getErrorCode() + "  error msg: "
                        + error.getErrorMsg());
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }

            @Override
            public void onADStatusChanged() {

            }
        });
    }

    // 应用 adConf 配色
    public final void applyTheme() {
        // banner 广告标题
        if (titleView != null) {
            // This runs only when the title view was found in the inflated layout, and the
            // background set here replaces the white default that initViews paints just before.
            titleView.setTextColor(adConf.getTitleColor());
            descView.setTextColor(adConf.getDescColor());
            findViewById(R.id.lay_ylh_bannerview).setBackgroundColor(adConf.getBgColor());
        }
    }

    public final void initViews() {
        // Inflating with this as the non-null root attaches the layout to the container itself, so
        // findViewById on either this or view reaches the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.qqj_sdk_ylh_banner_layout, this);
        cover = view.findViewById(R.id.iv_ylh_bannerview);
        titleView = view.findViewById(R.id.tv_title_ylh_bannerview);
        descView = view.findViewById(R.id.tv_des_ylh_bannerview);
        cardView = findViewById(R.id.cardview_ylh_bannerview);
        actionButton = view.findViewById(R.id.tv_btn_ylh_bannerview);
        view.findViewById(R.id.tv_close_ylh_bannerview).setOnClickListener(this);
        view.findViewById(R.id.lay_ylh_bannerview).setBackgroundColor(getResources().getColor(R.color.ffffff));

        applyTheme();
    }

    public void bindAdData() {
        if(context == null) {
            return;
        }

        List<View> clickableViews = new ArrayList<>();
        List<View> customClickableViews = new ArrayList<>();
        // Only the cover and the root layout are given to the SDK as clickable; the close view and
        // the action button are left out, and the custom list stays empty.
        clickableViews.add(cover);
        clickableViews.add(findViewById(R.id.lay_ylh_bannerview));
        adData.bindAdToView(context, this, null, clickableViews, customClickableViews);
        titleView.setText(adData.getTitle());
        descView.setText(adData.getDesc());
        setButtonText(actionButton, adData);
        ImageLoader.loadImageSized(context, adData.getImgUrl(), cover, 0, 0);
        layoutCard();
        setAdListener(adData);
    }

    @Override
    public void onClick(View view) {
        // Only the close view registers this listener; the banner is not removed here, only the
        // callback is told.
        if (view.getId() == R.id.tv_close_ylh_bannerview) {
            if (callback != null) {
                callback.onClose();
            }
        }
    }

    public static void setButtonText(TextView button, final NativeUnifiedADData ad) {
        if (button == null) {
            return;
        }
        // Non-app ads always get the browse label. For app ads the label follows getAppStatus:
        // status 4 with progress 37 shows "37%", and any status other than 0, 1, 2, 4, 8 or 16
        // falls back to browse.
        if (!ad.isAppAd()) {
            button.setText("浏览");
        } else {
            switch (ad.getAppStatus()) {
                case 0:
                    button.setText("下载");
                    break;
                case 1:
                    button.setText("启动");
                    break;
                case 2:
                    button.setText("更新");
                    break;
                case 4:
                    button.setText(ad.getProgress() + "%");
                    break;
                case 8:
                    button.setText("安装");
                    break;
                case 16:
                    button.setText("下载失败，重新下载");
                    break;
                default:
                    button.setText("浏览");
                    break;
            }
        }
    }

    public final void layoutCard() {
        int screenHeight = ScreenUtil.getScreenHeight(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is a sixth of the screen minus 10dp, and width keeps 16:9. On a 1920px screen
        // where dp2px(10) gives 30, height is 320 - 30 = 290 and width is (int)(290 / 9.0 * 16.0)
        // = 515.
        params.height = screenHeight / 6 - DensityUtil.dp2px(context, 10);
        params.width = (int) (params.height / 9.0 * 16.0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        // The params are RelativeLayout ones, centred vertically and offset 7dp from the left, so
        // they take effect only inside a RelativeLayout parent.
        params.leftMargin = DensityUtil.dp2px(context, 7);
        cardView.setLayoutParams(params);
    }
}
