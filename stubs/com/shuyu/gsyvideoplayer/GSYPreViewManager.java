/*
 * Stand-in for GSYVideoPlayer's preview manager (com.shuyu.gsyvideoplayer.GSYPreViewManager): the
 * stand-in player opens no media player for previews, so there is none to release.
 */
package com.shuyu.gsyvideoplayer;

public class GSYPreViewManager {
    private static final GSYPreViewManager instance = new GSYPreViewManager();

    public static GSYPreViewManager instance() {
        return instance;
    }

    public void releaseMediaPlayer() {
    }
}
