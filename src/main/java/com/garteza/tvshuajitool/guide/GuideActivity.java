/*
 * Shows a flashing guide for the current TV model: a video here, plus a text guide opened on a
 * second screen. onCreate binds views and calls loadModelInfo, which sends device fields to a
 * model lookup. On a match it reports the model and calls requestGuideList with that company and
 * platform, whose first entry supplies the text, title, author and video URL and starts playback.
 * An error callback at either step, or an exception in the model handler, plays fallbackVideoUrl
 * instead. orientationUtils exists only after playVideo has run, so each use of it checks for
 * null; requests are tagged with the activity so onDestroy can cancel them.
 */
package com.garteza.tvshuajitool.guide;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.base.BaseActivity;
import com.garteza.tvshuajitool.util.DeviceInfo;
import com.garteza.tvshuajitool.util.TraceLog;
import com.garteza.tvshuajitool.data.JsonCallback;
import com.garteza.tvshuajitool.data.bean.GuideInfo;
import com.garteza.tvshuajitool.data.bean.ModelInfo;
import com.garteza.tvshuajitool.data.bean.TvResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class GuideActivity extends BaseActivity {

    @BindView(R.id.guid_video_full_play_bt)
    Button guidVideoFullPlayBt;

    @BindView(R.id.guide_layout_tittle_tv)
    TextView guideLayoutTittleTv;

    @BindView(R.id.guid_txt_full_view_bt)
    Button textFullViewBt;

    @BindView(R.id.guide_videoplayer)
    StandardGSYVideoPlayer guideVideoplayer;
    /**
     * Passed to TextGuideActivity; it stays at this text until a guide entry is read.
     */
    private String guideContent = "您这个型号的教程还在整理中";
    private String guideTitle = "";
    private String guideAuthor = "";
    private String guideVideoUrl = "";
    private boolean isPortrait = false;

    private OrientationUtils orientationUtils;

    /**
     * Holds the server's guide list; only its first element is read.
     */
    private ArrayList<GuideInfo> guideList;


    private String fallbackVideoUrl = "";

    /**
     * Second request in the chain, called only from the model handler with the matched company and
     * platform.
     */
    private void requestGuideList(String company, String platform) {
        final GetRequest getRequest = OkGo.get("https://api.romtool.example/rom/tutor/list")
                .params("company", company)
                .params("platform", platform)
                .tag(this);

        getRequest.execute(new JsonCallback<TvResponse<List<GuideInfo>>>() {
            public void handleResponse(TvResponse<List<GuideInfo>> response, Call call, Response response2) {
                try {
                    // A null data list or an empty one throws here or at get(0); the catch
                    // swallows it, so the guide fields keep their earlier values and playVideo is
                    // not reached on that path.
                    guideList = new ArrayList<>();
                    guideList.addAll(response.data);
                    GuideInfo mi = guideList.get(0);
                    guideContent = mi.content;
                    guideTitle = mi.title;
                    guideAuthor = mi.author;
                    guideVideoUrl = mi.video_url;
                    playVideo(guideVideoUrl);
                } catch (Exception e) {
                }


            }

            @Override
            public void onError(Call c, Response response, Exception e) {
                super.onError(c, response, e);
                // An error on the guide request also falls back to the fallback URL, just as an
                // error on the model request does.
                playVideo(fallbackVideoUrl);
            }

            @Override
            public void onSuccess(TvResponse<List<GuideInfo>> tvResponse, Call call, Response response) {
                // handleResponse is a plain method on this anonymous callback, not an override;
                // onSuccess is the only caller.
                handleResponse(tvResponse, call, response);
            }
        });
    }

    /**
     * Configures the player and starts it; each call makes a new OrientationUtils and replaces the
     * field.
     */
    private void playVideo(String videoUrl) {
        guideVideoplayer.setNeedShowWifiTip(false);
        guideVideoplayer.setUp(videoUrl, true, "");
        guideVideoplayer.getTitleTextView().setVisibility(View.GONE);
        guideVideoplayer.getTitleTextView().setText("刷机视频");
        guideVideoplayer.getBackButton().setVisibility(View.GONE);
        orientationUtils = new OrientationUtils(this, guideVideoplayer);
        orientationUtils.setEnable(false);
        guideVideoplayer.setIsTouchWiget(true);

        guideVideoplayer.setRotateViewAuto(false);
        guideVideoplayer.setLockLand(false);
        guideVideoplayer.setShowFullAnimation(false);
        guideVideoplayer.setNeedLockFull(false);
        // setIsTouchWiget was set to true above and is set to false here; the last call wins, so
        // touch gestures end up off.
        guideVideoplayer.setIsTouchWiget(false);

        guideVideoplayer.startPlayLogic();

        guideVideoplayer.setStandardVideoAllCallBack(new GuideVideoCallbackAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                videoPrepared = true;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                // Leaving fullscreen puts the screen back in portrait through the orientation
                // helper.
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }
        });
    }

    /**
     * Joins the model fields and the DeviceInfo description with " - ", e.g. "A - B - C -
     * <description>".
     */
    private void reportModelInfo(String company, String platform, String romid) {
        reportEvent("DEV_INFO", "ModeInfo", company + " - " + platform + " - " + romid + " - " + DeviceInfo.getInstance(this).describe());
    }

    /**
     * Orientation is handled before the player opens its fullscreen window, once playVideo has
     * made its helper; a press before the requests have answered has none yet.
     */
    private void enterFullscreen() {
        if (orientationUtils != null) {
            orientationUtils.resolveByClick();
        }
        guideVideoplayer.startWindowFullscreen(GuideActivity.this, true, true);
    }

    /**
     * First request in the chain: sends nine DeviceInfo fields as query parameters, and the first
     * ModelInfo in the reply drives everything after.
     */
    private void loadModelInfo() {

        final GetRequest getRequest = OkGo.get("https://api.romtool.example/rom/model/getModelInfo")
                .params("comp", DeviceInfo.getInstance(GuideActivity.this).getBrand())
                .params("soft", DeviceInfo.getInstance(GuideActivity.this).getSoftwareVersion())
                .params("plat", DeviceInfo.getInstance(GuideActivity.this).getPlatform())
                .params("seri", DeviceInfo.getInstance(GuideActivity.this).getSerial())
                .params("manu", DeviceInfo.getInstance(GuideActivity.this).getManufacturer())
                .params("vers", DeviceInfo.getInstance(GuideActivity.this).getOsVersion())
                .params("mode", DeviceInfo.getInstance(GuideActivity.this).getModel())
                .params("devi", DeviceInfo.getInstance(GuideActivity.this).getDevice())
                .params("bran", DeviceInfo.getInstance(GuideActivity.this).getBrandName())
                .tag(this);

        getRequest.execute(new JsonCallback<TvResponse<List<ModelInfo>>>() {
            public void handleResponse(TvResponse<List<ModelInfo>> response, Call call, Response response2) {
                try {
                    // A null data list or an empty one throws here, and the catch below plays the
                    // fallback video.
                    ModelInfo mi = response.data.get(0);
                    reportModelInfo(mi.company, mi.platform, mi.romid);
                    requestGuideList(mi.company, mi.platform);
                } catch (Exception e) {
                    playVideo(fallbackVideoUrl);
                }
            }

            @Override
            public void onError(Call c, Response response, Exception e) {
                super.onError(c, response, e);
                // The log line is written only for this exact message; the fallback video plays
                // either way.
                if ("IMG NOT FOUND".equals(e.getMessage())) {
                    TraceLog.log("没有获取到升级包");
                }
                playVideo(fallbackVideoUrl);
            }

            @Override
            public void onSuccess(TvResponse<List<ModelInfo>> tvResponse, Call call, Response response) {
                handleResponse(tvResponse, call, response);
            }
        });
    }


    /**
     * Restores portrait first; if the player was in window fullscreen, backFromWindowFull closes
     * it and consumes the press, and only otherwise does the default back handling run.
     */
    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * One handler for both buttons and the player; the view binding routes their clicks here.
     */
    @OnClick({R.id.guid_video_full_play_bt, R.id.guid_txt_full_view_bt,
            R.id.guide_videoplayer})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.guid_video_full_play_bt:
                enterFullscreen();
                break;
            case R.id.guide_videoplayer:
                // In fullscreen a click toggles pause and resume, and other states are ignored;
                // outside fullscreen a click starts playback unless it is already playing, in
                // which case it goes fullscreen.
                if (guideVideoplayer.isIfCurrentIsFullscreen()) {
                    if (GSYVideoPlayer.CURRENT_STATE_PLAYING == guideVideoplayer.getCurrentState()) {
                        guideVideoplayer.onVideoPause();
                    } else if (GSYVideoPlayer.CURRENT_STATE_PAUSE == guideVideoplayer.getCurrentState()) {
                        guideVideoplayer.onVideoResume();
                    }
                } else {
                    if (GSYVideoPlayer.CURRENT_STATE_PLAYING != guideVideoplayer.getCurrentState()) {
                        guideVideoplayer.startPlayLogic();
                    } else {
                        enterFullscreen();
                    }
                }

                break;
            case R.id.guid_txt_full_view_bt:

                // Passes the current guideContent, which is still the default text if no guide has
                // been read.
                Intent intent = new Intent();
                intent.putExtra("content", guideContent);
                intent.setClass(GuideActivity.this, TextGuideActivity.class);
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        setContentView(R.layout.activity_guide);
        isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        // Binding must come before loadModelInfo, because the callbacks reach guideVideoplayer
        // through playVideo.
        ButterKnife.bind(this);


        loadModelInfo();
    }

    /**
     * Cancels the requests still under way, so that none plays on this screen once it is gone,
     * then releases player instances globally, not just this screen's, then the orientation
     * listener if one was made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @OnFocusChange({R.id.guid_video_full_play_bt, R.id.guid_txt_full_view_bt})
    public void onFocusChange(View v, boolean hasFocus) {
        // Scales the focused button to 104.5% so the remote's selection is visible, and back to
        // 100% when focus leaves.
        if (hasFocus) {
            //按钮获取焦点
            v.animate().scaleX(1.045f).scaleY(1.045f);
        } else {
            //按钮失去焦点
            v.animate().scaleX(1f).scaleY(1f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityPaused = false;
    }

    private boolean videoPrepared;
    private boolean activityPaused;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, focus returns to the full-play button, so remote
        // navigation starts there.
        if (hasFocus) {
            guidVideoFullPlayBt.requestFocus();
        }
    }
}
