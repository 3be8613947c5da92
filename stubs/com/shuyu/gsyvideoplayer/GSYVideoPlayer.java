/*
 * Stand-in for GSYVideoPlayer's player view (com.shuyu.gsyvideoplayer.GSYVideoPlayer). A renderer
 * is not rebuilt here: this plain stand-in decodes and shows no video. It keeps the URL, the
 * player's state codes (0 normal, 1 preparing, 2 playing, 5 paused) and whether it is fullscreen,
 * and reports its events to the callback.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

public class GSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    /** The player that plays now, if any. */
    protected static GSYVideoPlayer current;

    protected String url;
    protected int currentState = CURRENT_STATE_NORMAL;
    protected boolean ifCurrentIsFullscreen;
    protected StandardVideoAllCallBack callBack;

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        setClickable(true);
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.currentState = CURRENT_STATE_NORMAL;
            current.ifCurrentIsFullscreen = false;
            current = null;
        }
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        currentState = CURRENT_STATE_NORMAL;
        return true;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Starts the URL: the player is preparing, then on the main looper it plays and calls
     * onPrepared.
     */
    public void startPlayLogic() {
        current = this;
        currentState = CURRENT_STATE_PREPAREING;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (currentState != CURRENT_STATE_PREPAREING) {
                return;
            }
            currentState = CURRENT_STATE_PLAYING;
            if (callBack != null) {
                callBack.onPrepared(url);
            }
        });
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            currentState = CURRENT_STATE_PAUSE;
        }
    }

    public void onVideoResume() {
        if (currentState == CURRENT_STATE_PAUSE) {
            currentState = CURRENT_STATE_PLAYING;
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ifCurrentIsFullscreen = true;
        current = this;
        if (callBack != null) {
            callBack.onEnterFullscreen(url);
        }
        return this;
    }

    /**
     * Leaves the fullscreen window if one is open; true when it did.
     */
    public static boolean backFromWindowFull(Context context) {
        if (current == null || !current.ifCurrentIsFullscreen) {
            return false;
        }
        current.ifCurrentIsFullscreen = false;
        if (current.callBack != null) {
            current.callBack.onQuitFullscreen(current.url);
        }
        return true;
    }
}
