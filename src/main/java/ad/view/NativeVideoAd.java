/*
 * Plays a native video ad inside a width configured in dp, using one of two VideoView instances.
 * Template 6 uses the single-video view with its title, description, icon and button; templates 7
 * and 8 use the other view at 9:16 or 16:9 and hide the text block. The constructor runs
 * initViews, which binds the views and, for these templates, sets the video URL. Playback then
 * starts, resumes and pauses from onVisibilityChanged. Player states mute on preparing and add a
 * PlayFinishView end card on completion, progress adds a NativeAdView overlay for template 7, and
 * clicks, close and mute go back through the host's callback.
 */
package ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageLoader;
import app.ad.action.AdClickHandler;
import app.ads.DensityUtil;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjOnPlayFinshCallback;
import com.renlemex.ad.sm.videoplayer.player.VideoView;
import com.renlemex.api.InnerAdContentApi;
import com.renlemex.conf.QqjError;

public class NativeVideoAd extends BaseAdView implements View.OnClickListener, VideoView.ProgressListener{
    private InnerAdContentApi.SmAdInfoBean adInfo;
    private QqjNativeCallback adCallback;
    private QqjAdConf adConf;
    private ImageView closeIv,voiceIv,voiceIv2;
    private FrameLayout fragLayout;
    private VideoView otherVideo,oneVideo,currentVideo;
    private LinearLayout adLayout;
    private TextView titleView,descView,buttonView;
    private ImageView iconView;
    /**
     * Configured width converted from dp to pixels in initViews; every video, overlay and end-card
     * width is cast from this float, and it stays 0 when the URL is empty.
     */
    private float videoWidth = 0;
    private Context context;
    /**
     * Set only by the layout methods: template 7 sets 3 and template 8 sets 2, and any value other
     * than 1 makes initViews pick otherVideo.
     */
    private int layoutMode = 1;//1:单视频，2:横屏视频，3:竖屏视频

    private int visibleState = 1;//1:首次可见时开始播放，之后为2

    private boolean firstShow = true;//判断控件是否在第一次显示
    /**
     * Last measured height of this whole view, used as the end card's height; at completion,
     * template 8 overwrites it with a 16:9 height.
     */
    private int videoHeight = 0;

    /**
     * Fields are assigned before initViews because it reads adInfo, adConf, adCallback and
     * context.
     */
    public NativeVideoAd(Context context, InnerAdContentApi.SmAdInfoBean adInfo, QqjAdConf config, QqjNativeCallback callBack){
        super(context);
        this.context = context;
        this.adInfo = adInfo;
        this.adCallback = callBack;
        this.adConf = config;
        initViews();
    }

    /**
     * Attaches the shared state listener, so preparing mutes the video and completion adds the end
     * card, then hands the ad URL to the player.
     */
    private void setVideo(VideoView video) {
        video.setOnStateChangeListener(stateListener);
        video.setScreenScaleType(5);
        video.setUrl(adInfo.ad_video);
    }

    @Override
    public void release() {
        // Only currentVideo is released; any exception is caught and printed, including the one
        // thrown when initViews returned early and currentVideo is null.
        try {
            currentVideo.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        videoHeight = h;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(currentVideo == null){ // no video: initViews reported 2000006
            return;
        }
        // The first VISIBLE starts playback, and later ones only resume a paused video so a
        // running one isn't restarted: shown → start, hidden → pause, shown again → resume.
        if(visibility == View.VISIBLE){
            if(visibleState == 1){
                visibleState = 2;
                currentVideo.start();
            }else{
                if(!currentVideo.isPlaying()){
                    currentVideo.resume();
                }
            }

            // onShow fires once per instance, on the first visibility, however often the view is
            // shown again.
            if(adCallback != null && firstShow){
                firstShow = false;
                adCallback.onShow();
            }
        }else{
            // Any non-VISIBLE value, INVISIBLE or GONE, pauses playback.
            if(currentVideo.isPlaying()){
                currentVideo.pause();
            }
        }
    }

    /**
     * 播放状态回调：开始时静音，播放完成后添加结束页面
     */
    private VideoView.OnStateChangeListener stateListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playState) {

        }

        // Field initializers run before the constructor body, so this listener already exists when
        // initViews passes it to setVideo.
        @Override
        public void onPlayStateChanged(int playState) {
            // Each preparing state mutes currentVideo again; completion adds the end card; every
            // other state is ignored.
            if(playState != VideoView.STATE_PREPARING){
                if(playState == VideoView.STATE_PLAYBACK_COMPLETED){
                    addPlayFinishView();
                }
            }else if(currentVideo != null){
                currentVideo.setMute(true);
            }
        }
    };
    /**
     * Ensures onProgress adds the overlay at most once per instance; replaying doesn't reset it.
     */
    private boolean endCardShown = false;

    @Override
    public void onProgress(int currentPos) {
        // Only template 7 gets the overlay, on the first report past 3: positions 0 to 3 do
        // nothing, the first report of 4 adds it, and later reports are skipped by the flag.
        if (currentPos > 3 && !endCardShown && adInfo != null && adInfo.template == 7) {
            endCardShown = true;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Bottom-aligned with the same width as the video, height wrapping its content.
            lp.gravity = Gravity.BOTTOM;
            NativeAdView adView = new NativeAdView(context, adInfo);
            lp.width = (int) videoWidth;
            adView.setLayoutParams(lp);
            addView(adView);
            adView.setAdCallBack(adCallback);
            // When the overlay reports it is gone, it is removed from this view; the flag stays
            // true, so it never comes back.
            adView.setGoneCallBack(new NativeAdView.GoneCallback() {
                @Override
                public void onGone() {
                    removeView(adView);
                }
            });
        }
    }

    /**
     * 添加播放结束的页面
     */
    private void addPlayFinishView(){
        // Template 6 ends without any end card.
        if(adInfo.template == 6){
            return;
        }
        // For template 8 the end card gets a 16:9 height from the width, e.g. 640 px → 360 px;
        // other templates keep the measured height of the whole view.
        if(adInfo.template == 8) {
            videoHeight = (int) ((videoWidth / 16f) * 9);
        }
        PlayFinishView playFinishView = new PlayFinishView(context, adInfo);
        //修改view的布局
        if(adInfo.template == 8) {
            // Compacts the end card to fit the short 16:9 area.
            playFinishView.layoutViews();
        }
        // Sized to videoWidth by videoHeight and added after the inflated content, so it is drawn
        // over the video.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.width = (int) videoWidth;
        lp.height = videoHeight;
        playFinishView.setLayoutParams(lp);
        addView(playFinishView);
        playFinishView.setOnPlayFinshCallback(new QqjOnPlayFinshCallback() {
            @Override
            public void click() {
                if(adCallback != null){
                    adCallback.onClick();
                }
            }

            @Override
            public void close() {
                dispatchClose(adCallback);
            }

            @Override
            public void rePlay() {
                // Restarts the current video, then drops this end card; the next completion
                // creates a new one.
                currentVideo.replay(true);
                removeView(playFinishView);
            }
        });
    }

    private void initViews() {
        // With a null or empty URL the error is reported before inflating, so every view field,
        // currentVideo included, stays null and the other methods must allow for it.
        if(TextUtils.isEmpty(adInfo.ad_video)){
            if(adCallback!= null){
                adCallback.onError(QqjError.CODE_VIDEO_URL_NULL_ERROR,"视频地址为空~");
            }
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.qqj_sdk_sm_nativewater_video_layout,this);
        videoWidth = DensityUtil.dpToPx(context,adConf.getWidth());
        //关闭按钮
        closeIv = findViewById(R.id.close_iv_sm_nativewater_video);
        fragLayout = findViewById(R.id.fraglayout_sm_nativewater_video);
        // The container is fixed to the configured width, and its height wraps the content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.width = (int) videoWidth;
        fragLayout.setLayoutParams(lp);//设置fragLayout的宽度为配置的宽度
        otherVideo = findViewById(R.id.video_other_sm_nativewater_video);//横屏/竖屏视频
        oneVideo = findViewById(R.id.video_one_sm_nativewater_video);//单视频
        titleView = findViewById(R.id.tv_title_sm_nativewater_video);
        descView = findViewById(R.id.tv_des_sm_nativewater_video);
        iconView = findViewById(R.id.icom_sm_nativewater_video);
        adLayout = findViewById(R.id.ad_layout_sm_nativewater_video);
        buttonView = findViewById(R.id.btn_tv_sm_nativewater_video);
        voiceIv =findViewById(R.id.iv_voice_sm_ad_mantle);
        voiceIv2 = findViewById(R.id.iv_voice_sm_ad_mantle2);
        fragLayout.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        // Both players report to onProgress, although only currentVideo is set up to play.
        otherVideo.setProgressListener(this);
        oneVideo.setProgressListener(this);
        // Only voiceIv receives taps; voiceIv2 just mirrors its icon in onClick.
        voiceIv.setOnClickListener(this);
        //单视频
        if(adInfo.template == 6){
            layoutSingleVideo();
            voiceIv.setVisibility(GONE);
        }
        if(adInfo.template == 7){
            layoutPortraitVideo();
        }
        if(adInfo.template == 8){
            layoutLandscapeVideo();
        }
        // When isXXgone is set, the close button is hidden.
        if ( adInfo.isXXgone ) {
            closeIv.setVisibility(GONE);
        }
        // Mode 1 uses oneVideo, and modes 2 and 3 use otherVideo.
        if(layoutMode == 1) {
            currentVideo = oneVideo;
        }else {
            currentVideo = otherVideo;
        }
        //添加自动播放的时候是静音状态
        currentVideo.setMute(true);
        // Every tap on the video reports a click and runs AdClickHandler; nothing limits it to the
        // first tap.
        currentVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adCallback!= null){
                    adCallback.onClick();
                }
                if(adInfo != null) new AdClickHandler(context, adInfo).handleClick();
            }
        });
    }

    /**
     * 横屏视频
     * */
    private void layoutLandscapeVideo(){
        // The text block is hidden and the video is 16:9: width 640 px → height 640 / 16 × 9 = 360
        // px.
        layoutMode = 2;
        adLayout.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.width = (int) videoWidth;
        lp.height = (int) ((videoWidth / 16f) * 9);
        otherVideo.setLayoutParams(lp);//通过宽高比设置surface的高度
        setVideo(otherVideo);
    }

    /**
     * 竖屏视频
     * */
    private void layoutPortraitVideo(){
        // The text block is hidden and the video is 9:16: width 360 px → height 360 / 9 × 16 = 640
        // px.
        layoutMode = 3;
        adLayout.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.width = (int) videoWidth;
        lp.height = (int) ((videoWidth / 9f) * 16);
        otherVideo.setLayoutParams(lp);//通过宽高比设置surface的高度
        setVideo(otherVideo);
    }

    /**
     * 单视频模板
     * */
    private void layoutSingleVideo(){
        // 0.5625 is 9/16, so width 640 px → 360 px; the title shows ad_desc, and the description
        // joins app_name and ad_desc.
        layoutMode = 1;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.width = (int) videoWidth;
        lp.height = (int) (videoWidth * 0.5625);
        oneVideo.setLayoutParams(lp);//通过宽高比设置surface的高度

        titleView.setText(adInfo.ad_desc);
        descView.setText(adInfo.app_name+"  "+adInfo.ad_desc);
        buttonView.setText(adInfo.ad_btn_name);
        ImageLoader.loadImageSized(context,adInfo.app_icon, iconView,0, 0);
        setVideo(oneVideo);
    }

    @Override
    public void onClick(View v) {
        // Every tap on the enlarged area reports a click and runs AdClickHandler.
        if(v.getId() == R.id.fraglayout_sm_nativewater_video){//加大区域
            if(adCallback!= null){
                adCallback.onClick();
            }
            if(adInfo != null) new AdClickHandler(context, adInfo).handleClick();
        }else if(v.getId() == R.id.close_iv_sm_nativewater_video){
            // Closing is left to BaseAdView's dispatchClose with the host callback.
            dispatchClose(adCallback);
        }else if(v.getId() == R.id.iv_voice_sm_ad_mantle){//控制静音
            if(currentVideo != null){
                // Flips the mute state and sets both voice icons to match the new state.
                if(currentVideo.isMute()){
                    voiceIv.setImageResource(R.mipmap.qqj_sdk_ic_advertisement_voice);
                    voiceIv2.setImageResource(R.mipmap.qqj_sdk_ic_advertisement_voice);
                    currentVideo.setMute(false);
                }else{
                    voiceIv.setImageResource(R.mipmap.qqj_sdk_ic_voice_close_mute);
                    voiceIv2.setImageResource(R.mipmap.qqj_sdk_ic_voice_close_mute);
                    currentVideo.setMute(true);
                }
            }
        }
    }
}
