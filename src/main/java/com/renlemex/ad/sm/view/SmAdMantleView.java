/*
 * Inflates the mantle layout into itself and fills icon, title, description and button from one ad
 * bean.
 */
package com.renlemex.ad.sm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;

import com.renlemex.ad.R;
import com.renlemex.api.InnerAdContentApi;

/**
 * 广告卡片模板的蒙层：图标、标题、描述和按钮，盖在大图底部。自身不处理点击，点击落到外层的广告区域。
 */
public class SmAdMantleView extends FrameLayout {

    public TextView titleView, descView, buttonView;
    public ImageView iconView;

    public SmAdMantleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are looked up right after inflation, so setInfo can be called any time after
        // construction.
        LayoutInflater.from(context).inflate(R.layout.qqj_sdk_sm_ad_mantle_layout, this);
        iconView = findViewById(R.id.icom_sm_ad_mantle);
        titleView = findViewById(R.id.tv_title_sm_ad_mantle);
        descView = findViewById(R.id.tv_des_sm_ad_mantle);
        buttonView = findViewById(R.id.tvbtn_sm_ad_mantle);
    }

    public void setInfo(InnerAdContentApi.SmAdInfoBean adInfo) {
        titleView.setText(adInfo.adTitle);
        // The description joins the app name and the ad text with two spaces between them.
        descView.setText(adInfo.app_name + "  " + adInfo.ad_desc);
        // An empty button name keeps the layout's default text.
        if (!TextUtils.isEmpty(adInfo.ad_btn_name)) {
            buttonView.setText(adInfo.ad_btn_name);
        }
        ImageLoader.loadImageSized(getContext(), adInfo.app_icon, iconView, 0, 0);
    }
}
