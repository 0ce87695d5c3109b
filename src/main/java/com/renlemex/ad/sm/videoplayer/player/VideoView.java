/*
 * Plays one video URL inside a FrameLayout. start creates the render view and MediaPlayer lazily
 * and prepares asynchronously, and onPrepared begins playback if playWhenReady is still set. Every
 * state change goes through setPlayState, which updates the LoadingView, restarts the
 * once-a-second progress task while playing and notifies the listener. release tears down player
 * and render view, so the next start builds both again. For playType 2 the view pauses itself when
 * its window is hidden and releases itself when detached.
 */
package com.renlemex.ad.sm.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;

import ad.view.LoadingView;
import app.sdk.ad.ui.player.core.PlayerConfig;
import app.sdk.ad.ui.player.core.SurfaceListener;
import player.log.PlayerLog;
import player.view.RenderView;

/**
 * 视频播放器：MediaPlayer 播放，画面交给 PlayerConfig 的 RenderViewFactory 造出的 RenderView。
 * LoadingView 在准备中转圈，暂停时显示播放图标，播放时隐藏。
 */
public class VideoView extends FrameLayout implements SurfaceListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * The order matters: getDuration treats anything below STATE_PREPARED, ERROR at -1 included,
     * as not ready.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    /**
     * Empty implementation, so a listener can override only the method it needs.
     */
    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    /**
     * 播放中每秒回调一次当前位置，单位秒。
     */
    public interface ProgressListener {
        void onProgress(int currentPos);
    }

    public MediaPlayer mediaPlayer;
    public RenderView renderView;
    public Surface surface;
    public LoadingView loadingView;
    public String url;
    /**
     * Changed only through setPlayState, which also drives the overlay and the listener.
     */
    public int playState = STATE_IDLE;
    /**
     * 2 为整页播放（激励视频）：窗口不可见时暂停，离开窗口时释放。其他值由宿主自己暂停和释放。
     */
    public int playType = 1;
    /**
     * Kept so a render view created later by start gets the same scale type.
     */
    public int screenScaleType = 0;
    /**
     * Set by onVideoSizeChanged; 0 until the player reports a size.
     */
    public int videoWidth, videoHeight;
    public boolean mute = false;
    /**
     * start/resume 置为 true，pause 置为 false；准备完成时据此决定是否开播。
     */
    public boolean playWhenReady = false;
    public OnStateChangeListener stateChangeListener;
    public ProgressListener progressListener;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ends its own chain once playback leaves STATE_PLAYING; pause doesn't remove it, the
            // next tick simply stops.
            if (playState != STATE_PLAYING) return;
            // Whole seconds by integer division, so 2999 ms reports 2.
            if (progressListener != null) progressListener.onProgress(mediaPlayer.getCurrentPosition() / 1000);
            handler.postDelayed(this, 1000);
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overlay starts hidden and is added first; start later inserts the render view at
        // index 0, so the overlay stays drawn above the video.
        loadingView = new LoadingView(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 首次调用时开始准备，准备完成后自动播放；之后等同 resume。
     */
    public void start() {
        // Set first so an asynchronous prepare finishing later still starts playback.
        playWhenReady = true;
        if (mediaPlayer != null) {
            resume();
            return;
        }
        // A render view left from an earlier start is reused; only release removes it.
        if (renderView == null) {
            renderView = PlayerConfig.getInstance().renderViewFactory.createView(getContext());
            renderView.setSurfaceListener(this);
            renderView.setScaleType(screenScaleType);
            addView(renderView.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // Applies a mute chosen before the player existed.
        setMute(mute);
        // If the surface is already there it is attached now; otherwise onSurfaceAvailable
        // attaches it when it arrives.
        if (surface != null) mediaPlayer.setSurface(surface);
        setPlayState(STATE_PREPARING);
        try {
            if (TextUtils.isEmpty(url)) throw new IllegalStateException("url is empty");
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            PlayerLog.log("prepare failed: " + e);
            setPlayState(STATE_ERROR);
        }
    }

    public void pause() {
        // Clearing this while preparing stops onPrepared from starting playback; outside
        // STATE_PLAYING nothing else changes.
        playWhenReady = false;
        if (playState == STATE_PLAYING) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    /**
     * 只有已准备好或已暂停时才会继续播放；准备中调用则准备完成后播放。
     */
    public void resume() {
        playWhenReady = true;
        // STATE_PLAYBACK_COMPLETED isn't accepted, so a finished video needs replay.
        if (playState == STATE_PREPARED || playState == STATE_PAUSED) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /**
     * 重新播放，resetPosition 为 true 时从头开始。
     */
    public void replay(boolean resetPosition) {
        // Runs from PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED; after release mediaPlayer is
        // null, so it returns. With resetPosition false the player continues from its current
        // position.
        if (mediaPlayer == null || playState == STATE_ERROR || playState == STATE_PREPARING) return;
        if (resetPosition) mediaPlayer.seekTo(0);
        playWhenReady = true;
        mediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    public void release() {
        // Pending progress ticks are dropped so none runs against the released player.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (renderView != null) {
            // The render view is removed and released and its surface forgotten, so the next start
            // builds a fresh view and waits for its surface.
            removeView(renderView.getView());
            renderView.release();
            renderView = null;
        }
        surface = null;
        playWhenReady = false;
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        // Both channels go to 0 or full volume; the flag is stored even without a player so start
        // applies it.
        float volume = mute ? 0f : 1f;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public boolean isMute() {
        return mute;
    }

    public void setScreenScaleType(int screenScaleType) {
        this.screenScaleType = screenScaleType;
        if (renderView != null) renderView.setScaleType(screenScaleType);
    }

    /**
     * {宽, 高}，尺寸未知时为 0。
     */
    public int[] getVideoSize() {
        return new int[]{videoWidth, videoHeight};
    }

    /**
     * 视频总时长，毫秒；尚未准备好时为 0。
     */
    public int getDuration() {
        // Milliseconds from the player: an 8000 ms video gives 8000, which callers divide by 1000
        // for seconds.
        if (mediaPlayer == null || playState < STATE_PREPARED) return 0;
        return mediaPlayer.getDuration();
    }

    public void setPlayState(int state) {
        playState = state;
        PlayerLog.log("playState: " + state);
        // Overlay: spinner while preparing, play mark when prepared or paused, suspended state for
        // idle, playing, completed and error.
        switch (state) {
            case STATE_PREPARING:
                loadingView.showLoading();
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
                loadingView.showPlaying();
                break;
            default:
                loadingView.showSuspended();
                break;
        }
        if (state == STATE_PLAYING) {
            // Removing before posting keeps a single tick chain even when PLAYING is set twice, as
            // replay during playback does.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
        // Notified on every call, including a repeat of the current state.
        if (stateChangeListener != null) stateChangeListener.onPlayStateChanged(state);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The state must be PREPARED before resume, which starts only from PREPARED or PAUSED.
        setPlayState(STATE_PREPARED);
        if (playWhenReady) resume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        PlayerLog.log("error: " + what + ", " + extra);
        setPlayState(STATE_ERROR);
        // Returning true marks the error handled, so MediaPlayer doesn't follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Forwarded so the render view can size the picture to the video.
        if (renderView != null) renderView.setVideoSize(width, height);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible again doesn't resume; playback waits for resume, start or replay.
        if (playType == 2 && visibility != VISIBLE && isPlaying()) pause();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, a start builds a new player and render view.
        if (playType == 2) release();
    }
}
