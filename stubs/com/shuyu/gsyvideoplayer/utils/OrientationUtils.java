/*
 * Stand-in for GSYVideoPlayer's orientation helper (com.shuyu.gsyvideoplayer.utils.OrientationUtils):
 * when enabled, a click turns the screen to landscape, and backToProtVideo gives the screen its
 * earlier orientation back. It listens to no sensor.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private boolean enable = true;
    private Integer earlierOrientation;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void resolveByClick() {
        if (enable && earlierOrientation == null) {
            earlierOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void backToProtVideo() {
        if (earlierOrientation != null) {
            activity.setRequestedOrientation(earlierOrientation);
            earlierOrientation = null;
        }
    }

    public void releaseListener() {
    }
}
