/*
 * Shows the app's version name and a group label, then asks a server for group details that may
 * replace the label. onCreate binds the views through ButterKnife, records whether the screen is
 * portrait and, in portrait, appends the built-in qqGroupNumber to the layout's label text. It
 * then starts requestQqGroup and fills the version line. The request runs asynchronously with
 * caching turned off, and its success callback reads isPortrait, so that flag is set before the
 * request starts. In landscape a matching response shows only the group name and loads the image
 * at qr_code_url as the label's top drawable.
 */
package com.garteza.tvshuajitool.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.base.BaseActivity;
import com.garteza.tvshuajitool.data.JsonCallback;
import com.garteza.tvshuajitool.data.bean.QQGroupInfo;
import com.garteza.tvshuajitool.data.bean.TvResponse;
import com.garteza.tvshuajitool.util.ImageLoader;
import com.garteza.tvshuajitool.util.TraceLog;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.about_logo_iv)
    ImageView aboutLogoIv;
    @BindView(R.id.about_version_tv)
    TextView aboutVersionTv;
    @BindView(R.id.qq_group_tv)
    TextView qqGroupTv;
    private boolean isPortrait = false;
    private int qqGroupNumber = 8211211;

    private void showVersionName() {
        aboutVersionTv.setText("当前版本：" + getVersionName());
    }

    private void loadQqGroup() {
        requestQqGroup();

    }

    private void requestQqGroup() {
        OkGo.<TvResponse<List<QQGroupInfo>>>get("https://api.flashtool.example/rom/qqGroup/list")
                .tag("qqgroup")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<TvResponse<List<QQGroupInfo>>>() {
                    @Override
                    public void onSuccess(TvResponse<List<QQGroupInfo>> data, Call call, Response response) {
                        // Only the first entry is used; an empty list leaves the label as it is.
                        QQGroupInfo qq = data.data.isEmpty() ? null : data.data.get(0);
                        if (qq == null) {
                            return;
                        }
                        // The label changes only when the first entry's category equals the fixed
                        // literal and its number differs from qqGroupNumber; e.g. a returned
                        // number of 8211211 leaves the label as the layout set it.
                        if (qq.category.equals("刷机") && qqGroupNumber != qq.number) {
                            qqGroupTv.setText(qq.name + ":\t" + qq.number);
                            // In landscape the number is dropped from the text again, and the
                            // image is requested at the size read from the right and bottom of the
                            // label's current top drawable bounds, so the label must already carry
                            // a top drawable.
                            if (!isPortrait) {
                                qqGroupTv.setText(qq.name);
                                Rect r = qqGroupTv.getCompoundDrawables()[1].getBounds();
                                int[] size = new int[]{r.right, r.bottom};
                                ImageLoader.getInstance(context).loadDrawable(qq.qr_code_url, qqGroupTv, size);

                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        TraceLog.log("获取QQ群消息失败");
                    }
                });
    }

    /**
     * Reads this package's versionName from PackageManager; on any failure it logs and returns an
     * empty string, so the version line then ends right after its prefix.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            TraceLog.log("SVN版本号获取异常:" + e.getMessage());
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            qqGroupTv.setText(qqGroupTv.getText() + ":\t" + qqGroupNumber);
        }
        loadQqGroup();
        showVersionName();
    }
}
