/*
 * Shows a static native image ad for templates 1, 2, 4 and 5, sized from a width configured in dp.
 * The constructor runs initViews, which inflates the layout, binds the views and calls the
 * matching template method. Templates 1, 2 and 4 hide the card and show one full-width image, and
 * 4 also shows SmAdMantleView filled with the ad info. Template 5 fills the card's icon, title,
 * description, button and a 16:9 image. Taps on the container report a click only the first time
 * but open the ad every time, the close icon goes to BaseAdView's dispatchClose, and the first
 * visibility reports a show.
 */
package ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.image.ImageLoader;
import app.ad.action.AdClickHandler;
import app.ads.DensityUtil;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.sm.view.SmAdMantleView;
import com.renlemex.api.InnerAdContentApi;

public class NativeWaterAdView extends BaseAdView implements View.OnClickListener {

    private InnerAdContentApi.SmAdInfoBean adInfo;
    private QqjNativeCallback adCallback;
    private QqjAdConf adConf;
    private ImageView closeIv;
    private FrameLayout fragLayout;
    private CardView cardView;
    private TextView titleView,descView,buttonView;
    private ImageView iconView,otherIv,oneIv;
    private SmAdMantleView mantleView;
    /**
     * Cleared after the first container tap and never reset, so onClick reaches the callback once.
     */
    private boolean clickEnabled = true;
    /**
     * Cleared after the first visibility and never reset, so onShow reaches the callback once.
     */
    private boolean showEnabled = true;
    /**
     * Configured width in pixels; every image height here is derived from it.
     */
    private float cardWidth = 0F;
    private Context context;

    public NativeWaterAdView(Context context, InnerAdContentApi.SmAdInfoBean adInfo, QqjAdConf config, QqjNativeCallback callBack){
        super(context);
        this.context = context;
        this.adInfo = adInfo;
        this.adCallback = callBack;
        this.adConf = config;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.qqj_sdk_sm_nativewater_view_layout,this);
        //关闭按钮
        closeIv = findViewById(R.id.sm_nativewater_closeiv);
        fragLayout = findViewById(R.id.fraglayout_sm_nativewater);
        cardView = findViewById(R.id.cardview_sm_nativewater);
        mantleView = findViewById(R.id.smad_maltle_sm_nativewater);
        cardWidth = DensityUtil.dpToPx(context,adConf.getWidth());

        otherIv = findViewById(R.id.iv_oother_sm_nativewater);
        oneIv = findViewById(R.id.iv_one_sm_nativewater);
        titleView = findViewById(R.id.tv_title_sm_nativewater);
        descView = findViewById(R.id.tv_des_sm_nativewater);
        iconView = findViewById(R.id.sm_nativewater_icom);
        fragLayout.setOnClickListener(this);
        buttonView = findViewById(R.id.sm_nativewater_btn_tv);
        closeIv.setOnClickListener(this);
        // Default button text; only template 5 replaces it, and only with a non-empty ad_btn_name.
        buttonView.setText("立即下载");

        // Each template is checked on its own; a value other than 1, 2, 4 or 5 leaves the inflated
        // layout as it is.
        if(adInfo.template == 1){
            layoutPortrait();
        }

        if(adInfo.template == 2){
            layoutImageOnly();
        }

        if(adInfo.template == 4){
            layoutMantle();
        }

        if(adInfo.template == 5){
            layoutIconAndImage();
        }
    }

    //广告卡片模板
    private void layoutMantle() {
        cardView.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.width = (int) cardWidth;
        // 9:16 image: width 360 px → 360 / 9 × 16 = 640 px, loaded from app_icon like every image
        // in this class.
        lp.height = (int) ((cardWidth / 9f) * 16);
        otherIv.setLayoutParams(lp);//通过宽高比设置surface的高度
        ImageLoader.loadImageSized(context,adInfo.app_icon, otherIv,0, 0);
        // The mantle view is shown and given the ad info so it draws over the image.
        mantleView.setVisibility(VISIBLE);
        mantleView.setInfo(adInfo);
    }

    //两图模板
    private void layoutIconAndImage() {
        otherIv.setVisibility(GONE);
        // These are LinearLayout params, so they apply only if oneIv's parent is a LinearLayout;
        // 0.5625 gives 360 px → 202.5 → 202 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.width = (int) cardWidth;
        lp.height = (int) (cardWidth * 0.5625);
        oneIv.setLayoutParams(lp);//通过宽高比设置surface的高度
        titleView.setText(adInfo.adTitle);
        descView.setText(adInfo.app_name+"  "+adInfo.ad_desc);
        // An empty button name keeps the default text.
        if(!TextUtils.isEmpty(adInfo.ad_btn_name)){
            buttonView.setText(adInfo.ad_btn_name);
        }
        ImageLoader.loadImageSized(context,adInfo.app_icon, iconView,0, 0);
        ImageLoader.loadImageSized(context,adInfo.app_icon, oneIv,0, 0);
    }

    /**
     *单图模板
     * */
    private void layoutPortrait(){
        cardView.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.width = (int) cardWidth;
        // Same 9:16 sizing as the mantle template, without the overlay.
        lp.height = (int) ((cardWidth / 9f) * 16);
        otherIv.setLayoutParams(lp);//通过宽高比设置surface的高度
        ImageLoader.loadImageSized(context,adInfo.app_icon, otherIv,0, 0);
    }

    private void layoutImageOnly(){
        cardView.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.width = (int) cardWidth;
        // 16:9 image: width 360 px → 360 / 16 × 9 = 202.5 → 202 px.
        lp.height = (int) ((cardWidth / 16f) * 9);
        otherIv.setLayoutParams(lp);//通过宽高比设置surface的高度
        ImageLoader.loadImageSized(context,adInfo.app_icon, otherIv,0, 0);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fraglayout_sm_nativewater){
            // The callback hears only the first tap, while AdClickHandler runs on every tap.
            if(adCallback!= null && clickEnabled){
                clickEnabled = false;
                adCallback.onClick();
            }
            if(adInfo != null) new AdClickHandler(context, adInfo).handleClick();
        }else if(v.getId() == R.id.sm_nativewater_closeiv){
            dispatchClose(adCallback);
        }
    }

    /**
     * This view owns no player, so there is nothing here to release.
     */
    @Override
    public void release() {

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the first VISIBLE is reported; hiding the view is never reported.
        if(visibility == View.VISIBLE){
            if(adCallback != null && showEnabled ){
                showEnabled = false;
                adCallback.onShow();
            }
        }
    }
}
