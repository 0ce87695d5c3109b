/*
 * Renders an app-install ad row. The constructor inflates the layout and binds the bean straight
 * away in initViews. The close icon calls only GoneCallback. The action button first calls the
 * native ad callback's onClick and then opens the ad through AdClickHandler. Both callbacks are
 * read when a tap happens, so they can be set after construction.
 */
package ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.api.InnerAdContentApi;

import app.ad.action.AdClickHandler;
import app.image.ImageLoader;

/**
 * @Description: 应用广告view
 */
public class NativeAdView extends LinearLayout implements View.OnClickListener {
    public Context context;
    public TextView titleView;
    public TextView descView;
    public ImageView iconView;
    public ImageView closeView;
    public TextView actionButton;

    public InnerAdContentApi.SmAdInfoBean adInfo;
    public GoneCallback goneCallback;
    public QqjNativeCallback adCallback;

    public void setAdCallBack(QqjNativeCallback adCallback) {
        this.adCallback = adCallback;
    }

    public interface GoneCallback {
        void onGone();
    }

    public void setGoneCallBack(GoneCallback goneCallback) {
        this.goneCallback = goneCallback;
    }

    /**
     * adInfo must be non-null, because initViews reads its fields without a check.
     */
    public NativeAdView(Context context, InnerAdContentApi.SmAdInfoBean adInfo) {
        super(context);
        this.context = context;
        this.adInfo = adInfo;
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.qqj_sdk_sm_com_app_layout, this);
        titleView = findViewById(R.id.tv_title_sm_com_app);
        descView = findViewById(R.id.tv_des_sm_com_app);
        iconView = findViewById(R.id.icom_sm_com_app);
        closeView = findViewById(R.id.iv_close_sm_com_app);
        actionButton = findViewById(R.id.tvbtn_sm_com_app);


        // goneCallback is looked up at tap time, so a callback set later with setGoneCallBack
        // still takes effect. adCallback.onClose is not called here.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goneCallback != null) {
                    goneCallback.onGone();
                }
            }
        });

        titleView.setText(adInfo.ad_desc);
        // Example: app_name "Foo" and ad_desc "Bar" give "Foo  Bar", with two spaces between them.
        descView.setText(adInfo.app_name + "  " + adInfo.ad_desc);
        // With an empty or null name, the button keeps the text from the layout.
        if (!TextUtils.isEmpty(adInfo.ad_btn_name)) {
            actionButton.setText(adInfo.ad_btn_name);
        }
        ImageLoader.loadImageSized(context, adInfo.app_icon, iconView, 0, 0);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adCallback != null){
                    adCallback.onClick();
                }
                if (adInfo != null) {
                    new AdClickHandler(context, adInfo).handleClick();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
