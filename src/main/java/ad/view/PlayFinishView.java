/*
 * Builds the end card shown over a finished video. It inflates a layout, fills the title,
 * description, button text and icon from the ad info, and forwards close, button and replay taps
 * to a QqjOnPlayFinshCallback. The host creates it, may call layoutViews for a compact 16:9 area,
 * then sets the callback. The listeners read the callback at tap time, so taps before
 * setOnPlayFinshCallback reach nobody, while the button tap still opens the ad through
 * AdClickHandler.
 */
package ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageLoader;
import app.ad.action.AdClickHandler;
import app.ads.DensityUtil;

import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjOnPlayFinshCallback;
import com.renlemex.api.InnerAdContentApi;

public class PlayFinishView extends LinearLayout implements View.OnClickListener{

    private InnerAdContentApi.SmAdInfoBean adInfo;
    private ImageView closeIv;
    private TextView titleView,descView,buttonView,replayView;
    private ImageView iconView;
    private Context context;
    /**
     * Null until setOnPlayFinshCallback is called; every listener checks it before use.
     */
    private QqjOnPlayFinshCallback finishCallback;

    public PlayFinishView(Context context, InnerAdContentApi.SmAdInfoBean adInfo){
        super(context);
        this.context = context;
        this.adInfo = adInfo;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.qqj_sdk_sm_play_finish_layout,this);
        titleView = findViewById(R.id.tv_title_sm_play_finish);
        descView = findViewById(R.id.tv_des_sm_play_finish);
        iconView = findViewById(R.id.icom_sm_play_finish);
        closeIv = findViewById(R.id.iv_close_sm_play_finish);
        buttonView = findViewById(R.id.tvbtn_sm_play_finish);
        replayView = findViewById(R.id.replay_sm_play_finish);
        // Close only forwards to the callback; removing the card is left to the host.
        closeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finishCallback != null)finishCallback.close();
            }
        });

        // The title shows ad_desc, and the description joins app_name and ad_desc with two spaces.
        titleView.setText(adInfo.ad_desc);
        descView.setText(adInfo.app_name+"  "+adInfo.ad_desc);
        // An empty button name keeps the layout's default text.
        if(!TextUtils.isEmpty(adInfo.ad_btn_name)){
            buttonView.setText(adInfo.ad_btn_name);
        }
        ImageLoader.loadImageSized(context,adInfo.app_icon, iconView,0, 0);

        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finishCallback != null)finishCallback.click();
                // The ad is opened even when no callback is set.
                if(adInfo != null) new AdClickHandler(context, adInfo).handleClick();
            }
        });
        replayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finishCallback != null)finishCallback.rePlay();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 显示关闭按钮
     * */
    public void showCloseButton(){
        // Only makes the icon visible; its starting visibility comes from the inflated layout.
        closeIv.setVisibility(VISIBLE);
    }

    public void layoutViews(){
        //下载图标
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.width = DensityUtil.dpToPx(context,40);
        lp1.height = DensityUtil.dpToPx(context,40);
        iconView.setLayoutParams(lp1);

        //标题
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 45 dp side margins and small text sizes fit the text into the short 16:9 area.
        lp2.leftMargin = DensityUtil.dpToPx(context,45);
        lp2.rightMargin = DensityUtil.dpToPx(context,45);
        lp2.topMargin = DensityUtil.dpToPx(context,6);
        lp2.bottomMargin = DensityUtil.dpToPx(context,6);
        titleView.setLayoutParams(lp2);
        titleView.setTextSize(DensityUtil.toTextSize(context,8));

        //desc
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = DensityUtil.dpToPx(context,45);
        lp3.rightMargin = DensityUtil.dpToPx(context,45);
        lp3.bottomMargin = DensityUtil.dpToPx(context,8);
        descView.setLayoutParams(lp3);
        descView.setTextSize(DensityUtil.toTextSize(context,6));
        // Replay is hidden, so the compact card offers only close and the button.
        replayView.setVisibility(GONE);
    }

    /**
     * Replaces any earlier callback; the listeners set in initViews read it when tapped.
     */
    public void setOnPlayFinshCallback(QqjOnPlayFinshCallback callback){
        this.finishCallback = callback;
    }
}
