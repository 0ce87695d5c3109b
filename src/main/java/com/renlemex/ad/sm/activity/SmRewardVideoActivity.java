/*
 * Plays a rewarded video ad full-screen from the serialized ad bean in the launching intent, and
 * reports show, error, click, finish and close to whatever callback VideoCallbackHolder currently
 * holds. onCreate wires the views and starts playback, and the state listener drives the rest. On
 * the first playback it starts a countdown that ends by revealing the close button, and on
 * completion it reports the finish and lays an end card over the video if the bean has an app
 * icon. A bottom banner built from the same bean slides in at start, under the same icon check.
 */
package com.renlemex.ad.sm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ad.action.VideoCallbackHolder;
import app.ads.Logger;
import ad.view.NativeAdView;
import ad.view.PlayFinishView;

import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjOnPlayFinshCallback;
import com.renlemex.ad.sm.videoplayer.player.VideoView;
import com.renlemex.ad.sm.view.CircleTextProgressbar;
import com.renlemex.api.InnerAdContentApi;
import com.renlemex.conf.QqjError;

import ext.ui.ActivityHelper;

public class SmRewardVideoActivity extends AppCompatActivity {

    public VideoView videoView;
    public CircleTextProgressbar skipProgressBar;
    public TextView timeText;
    public ImageView closeButton;
    public ImageView voiceButton;
    public FrameLayout adContainer;

    /**
     * Read from the "bean" intent extra in onCreate. ad_video gives the stream URL, and app_icon
     * gates both the bottom banner and the end card.
     */
    public InnerAdContentApi.SmAdInfoBean adInfo;

    public Animation slideInAnimation;
    /**
     * 1：尚未开始播放，2：已开始播放
     */
    public int playState = 1;

    public VideoView.OnStateChangeListener stateListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int state) {
            Logger.log("videostate===" + state);
            switch (state) {
                // A load failure reports CODE_VIDEO_LOAD_FAIL_ERROR and closes the screen.
                // onDestroy then also sends onClose, so the callback sees onError followed by
                // onClose.
                case VideoView.STATE_ERROR:
                    if (VideoCallbackHolder.getInstance().getCallback() != null) {
                        VideoCallbackHolder.getInstance().getCallback().onError(QqjError.CODE_VIDEO_LOAD_FAIL_ERROR, "视频加载失败~");
                    }
                    finish();
                    break;
                // Each time the player enters preparing, the sound is unmuted and the voice icon
                // restored, so an earlier mute does not carry over.
                case VideoView.STATE_PREPARING:
                    voiceButton.setImageResource(R.mipmap.qqj_sdk_ic_advertisement_voice);
                    videoView.setMute(false);
                    break;
                case VideoView.STATE_PLAYING:
                    // playState makes this setup run once. Later PLAYING states, such as after
                    // resume or replay, do not restart the countdown or send onShow again.
                    if (playState == 1) {
                        int[] size = videoView.getVideoSize();
                        // When the first entry of the reported size is larger than the second,
                        // scale type 0 replaces the type 5 chosen in onCreate. A null size keeps
                        // type 5.
                        if (size != null && size[0] > size[1]) {
                            videoView.setScreenScaleType(0);
                        }
                        playState = 2;
                        skipProgressBar.setVisibility(View.VISIBLE);
                        timeText.setVisibility(View.VISIBLE);
                        skipProgressBar.setProgressLineWidth(5);
                        // The countdown is given the video's duration as its time span, so the
                        // close button waits for that span to run out.
                        skipProgressBar.setTimeMillis(videoView.getDuration());
                        skipProgressBar.resetAndStart();
                        skipProgressBar.setCountdown(1, new CircleTextProgressbar.ProgressListener() {
                            @Override
                            public void onProgress(int duration, int remaining, int passTime) {
                                // At zero the close button replaces the countdown. Before that the
                                // label shows passTime + 1, so a value of 4 is shown as 5.
                                if (remaining == 0) {
                                    timeText.setText("0");
                                    closeButton.setVisibility(View.VISIBLE);
                                    skipProgressBar.setVisibility(View.GONE);
                                    timeText.setVisibility(View.GONE);
                                } else {
                                    timeText.setText((passTime + 1) + "");
                                }
                            }
                        });
                        if (VideoCallbackHolder.getInstance().getCallback() != null) {
                            VideoCallbackHolder.getInstance().getCallback().onShow();
                        }
                    }
                    break;
                // onVideoFinish is sent on every completion, including after a replay. The end
                // card follows only when app_icon is set, which is the same check the bottom
                // banner uses.
                case VideoView.STATE_PLAYBACK_COMPLETED:
                    if (VideoCallbackHolder.getInstance().getCallback() != null) {
                        VideoCallbackHolder.getInstance().getCallback().onVideoFinish();
                    }
                    if (!TextUtils.isEmpty(adInfo.app_icon)) {
                        showEndCard();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ActivityHelper.prepare(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qqj_sdk_activity_sm_reward_video_layout);
        // A missing bean and an empty ad_video both end with CODE_NO_FOUND_TYPE_ERROR and finish,
        // and the view fields stay null.
        adInfo = (InnerAdContentApi.SmAdInfoBean) getIntent().getSerializableExtra("bean");
        if (adInfo != null) {
            if (!TextUtils.isEmpty(adInfo.ad_video)) {
                videoView = findViewById(R.id.sm_reward_videoview);
                adContainer = findViewById(R.id.sm_reward_layout);
                voiceButton = findViewById(R.id.iv_voice_sm_reward);
                videoView.setPlayType(2);
                videoView.setScreenScaleType(5);
                videoView.setUrl(adInfo.ad_video);
                // The listener is attached before start so that the first state changes reach
                // stateListener.
                videoView.setOnStateChangeListener(stateListener);
                videoView.start();
                skipProgressBar = findViewById(R.id.sm_reward_skip_progressbar);
                timeText = findViewById(R.id.sm_reward_time_tv);
                closeButton = findViewById(R.id.sm_reward_close_iv);
                skipProgressBar.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                skipProgressBar.setProgressColor(getResources().getColor(R.color.ffffff));
                skipProgressBar.setOutLineColor(getResources().getColor(R.color.c70ffffff));
                // The close button becomes visible only when the countdown reaches zero.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                // Toggles mute and swaps the icon to match. The PREPARING case resets both to
                // unmuted.
                voiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoView.isMute()) {
                            voiceButton.setImageResource(R.mipmap.qqj_sdk_ic_advertisement_voice);
                            videoView.setMute(false);
                        } else {
                            voiceButton.setImageResource(R.mipmap.qqj_sdk_ic_voice_close_mute);
                            videoView.setMute(true);
                        }
                    }
                });
                // Runs after start, so the banner is added over the playing video in the same
                // container.
                showBottomAd();
            } else {
                if (VideoCallbackHolder.getInstance().getCallback() != null) {
                    VideoCallbackHolder.getInstance().getCallback().onError(QqjError.CODE_NO_FOUND_TYPE_ERROR, "找不到该广告模板~");
                }
                finish();
            }
        } else {
            if (VideoCallbackHolder.getInstance().getCallback() != null) {
                VideoCallbackHolder.getInstance().getCallback().onError(QqjError.CODE_NO_FOUND_TYPE_ERROR, "找不到该广告模板~");
            }
            finish();
        }
    }

    /**
     * 显示尾帧
     */
    public final void showEndCard() {
        // The end card fills the whole container and shows its close button at once, unlike the
        // countdown-gated close on the video.
        PlayFinishView playFinishView = new PlayFinishView(this, adInfo);
        playFinishView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adContainer.addView(playFinishView);
        playFinishView.showCloseButton();
        playFinishView.setOnPlayFinshCallback(new QqjOnPlayFinshCallback() {
            @Override
            public void click() {
                if (VideoCallbackHolder.getInstance().getCallback() != null) {
                    VideoCallbackHolder.getInstance().getCallback().onClick();
                }
            }

            @Override
            public void close() {
                finish();
            }

            @Override
            public void rePlay() {
                // The card is removed before replay so the video shows again. The next completion
                // adds a fresh card, so no more than one stays attached.
                adContainer.removeView(playFinishView);
                videoView.replay(true);
            }
        });
    }

    /**
     * 底部展示
     */
    public final void showBottomAd() {
        if (!TextUtils.isEmpty(adInfo.app_icon)) {
            slideInAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.qqj_sdk_slide_bottom_in);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            NativeAdView nativeAdView = new NativeAdView(this, adInfo);
            nativeAdView.setLayoutParams(params);
            adContainer.addView(nativeAdView);
            // Only clicks are forwarded. Show and close are reported from the video states and
            // onDestroy instead.
            nativeAdView.setAdCallBack(new QqjNativeCallback() {
                @Override
                public void onRequest() {

                }

                @Override
                public void onLoad(View adView) {

                }

                @Override
                public void onError(int code, String msg) {

                }

                @Override
                public void onClick() {
                    if (VideoCallbackHolder.getInstance().getCallback() != null) {
                        VideoCallbackHolder.getInstance().getCallback().onClick();
                    }
                }

                @Override
                public void onShow() {

                }

                @Override
                public void onClose() {

                }
            });
            // Once the banner reports itself gone, it is removed from the container.
            nativeAdView.setGoneCallBack(new NativeAdView.GoneCallback() {
                @Override
                public void onGone() {
                    adContainer.removeView(nativeAdView);
                }
            });
            nativeAdView.startAnimation(slideInAnimation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reached after each finish call in this class, so onClose comes after any earlier onError
        // or onVideoFinish.
        if (VideoCallbackHolder.getInstance().getCallback() != null) {
            VideoCallbackHolder.getInstance().getCallback().onClose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!videoView.isPlaying()) {
            videoView.resume();
        }
    }

    @Override
    public void onBackPressed() {
    }

}
