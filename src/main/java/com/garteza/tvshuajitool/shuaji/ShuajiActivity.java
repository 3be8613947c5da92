/*
 * Finds the ROM images offered for this TV model, downloads the one the user picks, and stages it
 * on a USB drive for a factory upgrade and reboot. onCreate reads the serial number, sets up the
 * shared download manager and asks the server for model info. A successful lookup requests a
 * signed ROM list, which showRomList turns into a grid of tiles while resuming any recorded
 * downloads. A tile click routes by delivery way, price and URL type to a QR code, a direct
 * download, a payment check or the application form. A finished download then goes through a zip
 * MD5 check, an unzip onto the USB drive and an MD5 check of the unpacked image, run on worker
 * threads. stateCode records the stage and decides what the single update button does;
 * resultVersion (the selected ROM) and downloadInfo are shared by every step.
 */
package com.garteza.tvshuajitool.shuaji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.garteza.device.SerialNumberUtil;
import com.garteza.storage.StorageHelper;
import com.garteza.platform.FactoryHelper;
import com.garteza.platform.PlatformInfo;
import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.GarteZaApplication;
import com.garteza.tvshuajitool.base.BaseActivity;
import com.garteza.tvshuajitool.config.DeviceConfig;
import com.garteza.tvshuajitool.util.DeviceInfo;
import com.garteza.tvshuajitool.util.FileChecksum;
import com.garteza.tvshuajitool.util.ImageLoader;
import com.garteza.tvshuajitool.util.TraceLog;
import com.garteza.tvshuajitool.util.ZipUtil;
import com.garteza.tvshuajitool.data.JsonCallback;
import com.garteza.tvshuajitool.data.bean.ImgUpdateInfo;
import com.garteza.tvshuajitool.data.bean.IsPayInfo;
import com.garteza.tvshuajitool.data.bean.ModelInfo;
import com.garteza.tvshuajitool.data.bean.PayUrlInfo;
import com.garteza.tvshuajitool.data.bean.TvResponse;
import com.garteza.tvshuajitool.encrypt.SignalKit;
import com.garteza.tvshuajitool.view.NumberProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * app获取本机可刷的ROM列表,并执行刷机
 */
public class ShuajiActivity extends BaseActivity {

    /**
     * The state codes are only compared for equality. The usual sequence is downloading, zip
     * checking, unpacking, USB checking, then upgrading, with wait-retry and unzip-error as the
     * failure branches. The click handler acts only on downloading, wait-retry, upgrading and
     * unzip-error, so taps during the three checking and unpacking states do nothing once a
     * download record exists.
     */
    private static final int STATE_DOWNLOADING = 0x377;
    private static final int STATE_WAIT_RETRY_DOWNLOADING = 0x1C0;
    private static final int STATE_ZIP_CHECKING = 0x203;
    private static final int STATE_UNPACKING = 0x278;
    private static final int STATE_UPGRADING = 0x21C;
    private static final int STATE_UNZIP_ERROR = 0x0EA;
    private static final int STATE_USB_CHECKING = 0x150;
    /**
     * Starts as STATE_DOWNLOADING, so the first tap on the update button after a download record
     * exists pauses it.
     */
    private int stateCode = STATE_DOWNLOADING;//初始化为下载状态

    // 界面element
    private ImageView previewImage;
    private TextView titleText;
    private TextView hintText;
    private TextView progressTipsText;
    private TextView detailText;
    private NumberProgressBar progressBar;
    private Button updateButton;
    private Button applyButton;
    private ScrollView scrollView;
    private GridLayout packageContainer;

    private LinearLayout downloadLayout;
    /**
     * Replaced on each successful list response; romCount caches its size and bounds the tile loop
     * in showRomList.
     */
    private ArrayList<ImgUpdateInfo> romList;
    private int romCount;
    private ImgUpdateInfo resultVersion;//当前选中的ROM
    /**
     * Both ids keep this placeholder until the model lookup succeeds and are reset to it on
     * failure; romId is forwarded to the application form.
     */
    private String romId = "UNKNOW_ROMID";
    private String srcRomId = "UNKNOW_ROMID";

    private String displayMoney = "NO";

    private boolean upgradeTipsNeeded = true;
    private boolean firstLogin = true;

    /**
     * 下载工具类
     */
    private DownloadInfo downloadInfo;
    /**
     * First entry of the model-info response, the source of romId and srcRomId.
     */
    private ModelInfo modelInfo;
    private String payUrl = "";
    private boolean isCallWxPay = false;
    /**
     * Process-wide manager from DownloadService; stays null if initDownloadManager throws.
     */
    private DownloadManager downloadManager;
    /**
     * One listener instance is attached to every task, so events from any task drive the same
     * views.
     */
    private DownloadCallback downloadListener;

    /**
     * Read once in onCreate and sent as the sn parameter to both payment endpoints.
     */
    private String DeviceSN = "";//本机sn
    /**
     * 解压出的文件路径,按其大小计算解压进度
     */
    private String unpackedImgPath;
    /**
     * Runs on the main thread through progressBar's handler and reposts itself, so it polls until
     * removed. Example: 419430400 bytes unpacked gives 100 * 419430400 / 838860800 = 50.
     */
    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // unpackedImgPath holds the unpacked image file path on the USB drive, so its
                    // growing size measures unzip progress.
                    long fileSize = DeviceConfig.getFileSize(unpackedImgPath);
                    int progress = (int) (100 * fileSize / 838860800L);
                    progressBar.setProgress(progress);
                }
            });
            // Reposting makes the poll periodic; the successful unzip branch and onDestroy remove
            // it.
            progressBar.postDelayed(this, 888);
        }
    };

    /**
     * Download Listener 回调
     */
    private class DownloadCallback extends DownloadListener {
        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (errorMsg != null) {
                TraceLog.log("onError\t" + errorMsg);
            }
            // The next tap on the button restarts the download.
            stateCode = STATE_WAIT_RETRY_DOWNLOADING;
            updateButton.setText("重试");
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            TraceLog.log("onFinish\t" + downloadInfo.getTargetPath());
            onDownloadDone(downloadInfo);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            updateProgress(downloadInfo);
        }
    }

    /**
     * 更新下载进度
     *
     * @param downloadInfo 下载信息
     */
    private void updateProgress(DownloadInfo downloadInfo) {
        // Runs before the guard so the first event switches the screen from the ROM list to the
        // download panel.
        prepareDownloadView();

        // The total length is 0 until the server reports it; returning here avoids dividing by
        // zero.
        if (downloadInfo == null || downloadInfo.getTotalLength() == 0) {
            TraceLog.log("下载初始化未完成");
            return;
        }

        // The lengths are long, so the product does not overflow. Example: 300 of 1200 bytes gives
        // 25.
        int progress = (int) (100 * downloadInfo.getDownloadLength() / downloadInfo.getTotalLength());
        progressBar.setProgress(progress);

        // Only FINISH acts; every other state leaves just the bar update above.
        switch (downloadInfo.getState()) {
            case DownloadManager.NONE:
                break;
            case DownloadManager.WAITING:
                break;
            case DownloadManager.ERROR:
                break;
            case DownloadManager.DOWNLOADING:
                break;
            // Both this branch and onFinish lead to onDownloadDone, which starts the MD5 check and
            // the unzip once.
            case DownloadManager.FINISH:
                progressTipsText.setText("下载完成");
                onDownloadDone(downloadInfo);
                break;
            case DownloadManager.PAUSE:
                break;
        }
    }

    private void onDownloadDone(DownloadInfo downloadInfo) {
        // A finished download is reported twice (its FINISH progress and onFinish), and again on
        // each resume: the check and unpack start once, from the downloading state that only the
        // UI thread sets, and are not restarted while they run, after they failed, or once the
        // upgrade is ready.
        if (stateCode != STATE_DOWNLOADING) {
            return;
        }
        // Set before the preparation starts, so the repeated reports return at the guard above.
        stateCode = STATE_ZIP_CHECKING;
        updateButton.setText("校验中...");
        progressBar.setProgress(100);

        String zippedImgPath = downloadInfo.getTargetPath();
        // The expected checksum comes from resultVersion, not from downloadInfo, so the selection
        // must still be the ROM whose download finished.
        prepareUpgradePackage(zippedImgPath, resultVersion.rom_md5);
    }

    /**
     * Switches from the list to the download panel once, keyed on the list's visibility; later
     * calls change nothing, so stateCode is reset to downloading only on that first switch. Needs
     * initViews to have run and resultVersion to be set.
     */
    private void prepareDownloadView() {
        if (View.GONE != scrollView.getVisibility()) {
            Log.v("TT", "scrollView != GONE");
            scrollView.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            hintText.setText("");
            updateButton.setText("取消");
            applyButton.setVisibility(View.GONE);
            stateCode = STATE_DOWNLOADING;
            ImageLoader.getInstance(context).loadImage(resultVersion.rom_pic, previewImage);
            titleText.setText(resultVersion.rom_title);
            // Shows the ROM's modification time and size on two lines.
            detailText.setText(resultVersion.gmt_modify + "\n" + resultVersion.rom_size);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shuaji);

        // Runs before initViews, which later sets this button's text.
        initApplyButton();
        //获取这台电视的sn
        loadSerialNumber();
        // Asynchronous: its callbacks arrive after onCreate returns, so the download manager set
        // up next exists before the ROM list uses it.
        fetchModelInfo();
        initDownloadManager();
    }

    /**
     * 获取本机romid,再获取romList
     */
    private void fetchModelInfo() {
        // Sends the device properties from DeviceInfo; only the first model in the response is
        // used.
        OkGo.get("https://api.romhub.example/rom/model/getModelInfo")
                .params("comp", DeviceInfo.getInstance(this).getBrand())
                .params("soft", DeviceInfo.getInstance(this).getSoftwareVersion())
                .params("plat", DeviceInfo.getInstance(this).getPlatform())
                .params("seri", DeviceInfo.getInstance(this).getSerial())
                .params("manu", DeviceInfo.getInstance(this).getManufacturer())
                .params("vers", DeviceInfo.getInstance(this).getOsVersion())
                .params("mode", DeviceInfo.getInstance(this).getModel())
                .params("devi", DeviceInfo.getInstance(this).getDevice())
                .params("bran", DeviceInfo.getInstance(this).getBrandName())
                .execute(new JsonCallback<TvResponse<List<ModelInfo>>>() {
                    @Override
                    public void onSuccess(TvResponse<List<ModelInfo>> data, Call call, Response response) {
                        handleResponse(data, call, response);
                    }

                    public void handleResponse(TvResponse<List<ModelInfo>> infoBlob, Call call, Response response) {
                        try {
                            // A null or empty data list throws here and lands in the catch, which
                            // resets the ids and requests no ROM list.
                            modelInfo = infoBlob.data.get(0);
                            romId = modelInfo.romid;
                            srcRomId = modelInfo.srcromid;
                            // The ROM list is requested only after a successful model lookup.
                            fetchRomList(romId, srcRomId);
                        } catch (Exception e) {
                            Log.v("XXX", "gerRomId:Exception: " + e);
                            romId = "UNKNOW_ROMID";
                            srcRomId = "UNKNOW_ROMID";
                        }
                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.e("XXX", "gerRomId:onError: " + e);
                        // Only this message shows the no-ROM notice; other errors are just logged.
                        if ("IMG NOT FOUND".equals(e.getMessage())) {
                            TraceLog.log("没有获取到升级包");
                            showNoRom();
                        }
                        romId = "UNKNOW_ROMID";
                    }

                });
    }

    /**
     * 判断这个romid对应的升级包是否是付费的
     */
    private boolean isPaidMode() {
        // Reads an application-wide flag; the selected ROM is not consulted.
        return ((GarteZaApplication) getApplication()).isPayEnabled();
    }

    private void loadSerialNumber() {
        DeviceSN = SerialNumberUtil.readSerialNumber(this);
    }


    /**
     * Wires the button that opens the application form; its visibility follows an application
     * flag, and focus scales it up by 4.5%.
     */
    private void initApplyButton() {
        applyButton = findViewById(R.id.shuaji_btn_apply);
        applyButton.setOnClickListener(new ApplyClickListener());
        if (((GarteZaApplication) getApplication()).isApplyEnabled()) {
            applyButton.setVisibility(View.VISIBLE);
        } else {
            applyButton.setVisibility(View.GONE);
        }
        applyButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    view.animate().scaleX(1.045f).scaleY(1.045f);
                } else {
                    view.animate().scaleX(1f).scaleY(1f);
                }
            }
        });
    }

    /**
     * Binds the list and download views; it runs only from showRomList, so these fields stay null
     * until a ROM list arrives, and prepareDownloadView, updateProgress and onResume rely on it
     * having run.
     */
    private void initViews() {

        hintText = findViewById(R.id.shuaji_tittle);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText("你的这台电视可以刷以下ROM，点击喜欢的ROM，提交联系方式，接下来一两天会通过QQ把ROM发给你");
        // ARGB colour with alpha 0xEE.
        hintText.setTextColor(0xEE1FE520);
        applyButton.setText("申请定制新ROM");
        TextView tvNoRom = findViewById(R.id.shuaji_no_rom);
        tvNoRom.setVisibility(View.GONE);

        previewImage = findViewById(R.id.download_preview_iv);
        titleText = findViewById(R.id.download_tittle_tv);
        detailText = findViewById(R.id.download_detail_tv);

        progressBar = findViewById(R.id.pbProgress);
        progressTipsText = findViewById(R.id.progressbar_tips_tv);

        scrollView = findViewById(R.id.update_dialog_scrollview);
        scrollView.setVisibility(View.VISIBLE);

        updateButton = findViewById(R.id.update_dialog_bt);
        updateButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    view.animate().scaleX(1.045f).scaleY(1.045f);
                } else {
                    view.animate().scaleX(1f).scaleY(1f);
                }
            }
        });
        downloadLayout = findViewById(R.id.update_download_layout);
        packageContainer = findViewById(R.id.update_package_list_container);

        // INVISIBLE keeps the panel's space in the layout while the ROM list is shown.
        downloadLayout.setVisibility(View.INVISIBLE);
    }

    private void showRomList() {

        // 展示一个升级包列表对话框
        initViews();

        try {
            // For each ROM, resumes any recorded download and adds a tile. If several ROMs have
            // records, resultVersion ends as the last of them. An exception stops the loop and
            // leaves the tiles added so far.
            for (int i = 0; i < romCount; i++) {

                final ImgUpdateInfo updateInfo = romList.get(i);

                // Acts only when the manager already holds a record for the ROM's URL.
                startDownload(updateInfo);
                addRomItem(updateInfo);

                // Gives the first tile focus so the remote's D-pad starts there.
                packageContainer.getChildAt(0).requestFocus();
            }

        } catch (Exception e) {

        }

        // Without a record for the selected URL, a tap adds a new task; with one, the tap's action
        // follows stateCode.
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final String targetUrl = resultVersion.rom_url;
                downloadInfo = downloadManager.getDownloadInfo(targetUrl);

                if (downloadInfo == null) {

                    try {
                        GetRequest getRequest = OkGo.get(targetUrl);
                        downloadManager.addTask(targetUrl, getRequest, downloadListener);
                    } catch (Exception e) {
                        Log.e("XXX", "Exceprion  Okgo.get:" + e);
                    }
                } else {

                    // Pausing moves to wait-retry, so the next tap resumes through
                    // startDownloadNow.
                    if (STATE_DOWNLOADING == stateCode) {
                        stateCode = STATE_WAIT_RETRY_DOWNLOADING;
                        updateButton.setText("继续");
                        downloadManager.pauseTask(downloadInfo.getUrl());
                    } else if (STATE_WAIT_RETRY_DOWNLOADING == stateCode) {
                        startDownloadNow();
                    } else if (STATE_UPGRADING == stateCode) {
                        // If startUpgrade throws, the user is told the package is on the USB drive
                        // for manual flashing.
                        try {
                            startUpgrade();
                        } catch (Exception e) {
                            showToast("升级包已放至U盘，请参考刷机教程，完成刷机！");
                        }
                    } else if (STATE_UNZIP_ERROR == stateCode) {
                        // 重新解压
                        TraceLog.log("重新解压");
                        // Re-runs the USB preparation from the same downloaded zip.
                        prepareUpgradePackage(downloadInfo.getTargetPath(), resultVersion.rom_md5);
                    }
                }
            }
        });
    }

    /**
     * 已有下载记录时,接上该ROM的下载
     */
    private void startDownload(ImgUpdateInfo updateInfo) {
        // Resumes a ROM that already has a download record and makes it the selection; a finished
        // one goes to updateProgress, which starts the preparation, and any other is re-added.
        downloadInfo = downloadManager.getDownloadInfo(updateInfo.rom_url);
        if (downloadInfo != null) {
            TraceLog.log("下载内容不为空\t" + downloadInfo.getUrl());
            resultVersion = updateInfo;
            downloadInfo.setListener(downloadListener);
            if (downloadInfo.getState() == DownloadManager.FINISH) {
                updateProgress(downloadInfo);
            } else {
                startDownloadNow();
            }
        }
    }

    /**
     * Hides the list hint and shows the no-ROM notice.
     */
    private void showNoRom() {
        // 没有此机型的rom
        TextView ttl = findViewById(R.id.shuaji_tittle);
        ttl.setVisibility(View.GONE);
        TextView tvNoRom = findViewById(R.id.shuaji_no_rom);
        tvNoRom.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the ROM list for the device's ROM name and code, signed over the three query
     * parameters.
     */
    private void fetchRomList(String deviceRomName, String deviceRomCode) {

        String AppId = SignalKit.getAppId();

        String sign = buildSign(deviceRomName, deviceRomCode, AppId);

        OkGo.get("https://api.romhub.example/rom-v2/rom/list")
                .params("romName", deviceRomName)
                .params("romCode", deviceRomCode)
                .params("appId", AppId)
                .params("sign", sign)
                .execute(new JsonCallback<TvResponse<List<ImgUpdateInfo>>>() {
                    @Override
                    public void onSuccess(TvResponse<List<ImgUpdateInfo>> data, Call call, Response response) {
                        handleResponse(data, call, response);
                    }

                    public void handleResponse(TvResponse<List<ImgUpdateInfo>> infoBlob, Call call, Response response) {
                        romList = new ArrayList<>();
                        romList.addAll(infoBlob.data);
                        romCount = romList.size();
                        // An empty list still builds the screen, with no tiles added.
                        showRomList();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.e("XXX", "getRomList onError:" + e);
                        showNoRom();
                    }

                });

    }

    /**
     * The TreeMap orders keys alphabetically, so createSign receives appId, romCode, romName in
     * that order whatever the insertion order.
     */
    private String buildSign(String deviceRomName, String deviceRomCode, String AppId) {
        SortedMap<Object, Object> packageParams = new TreeMap<>();
        packageParams.put("romName", deviceRomName);
        packageParams.put("romCode", deviceRomCode);
        packageParams.put("appId", AppId);

        // 用排序后的集合去生成签名
        return SignalKit.createSign("UTF-8", packageParams);
    }

    /**
     * 单元点击事件
     */
    class ApplyClickListener implements View.OnClickListener {
        /**
         * Opens the application form with "-1" as the choice instead of a ROM id, then closes this
         * activity.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.shuaji_btn_apply) {
                openApplication("-1");
                ShuajiActivity.this.finish();
            }
        }
    }

    /**
     * Starts the application form with the display flag, this device's romId and the user's choice
     * as extras.
     */
    private void openApplication(String IdUserChoice) {

        Intent appActIntent = new Intent(ShuajiActivity.this, ApplicationActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("DisPlayMoney", displayMoney);
        bundle.putString("RomId", romId);
        bundle.putString("IdUserChoice", IdUserChoice);//用户选择的内容

        appActIntent.putExtras(bundle);
        startActivity(appActIntent);
    }

    /**
     * Holds the three views of one tile; filled and used only within addRomItem.
     */
    public static class RomItemHolder {
        ImageView previewView;
        TextView titleView;
        TextView detailView;
    }

    private void addRomItem(final ImgUpdateInfo rom) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent drops the root's XML layout params, so the tile's size is set
        // explicitly below.
        View view = inflater.inflate(R.layout.img_item_layout, null);
        final RomItemHolder holder = new RomItemHolder();

        holder.previewView = view.findViewById(R.id.download_item_preview_iv);
        holder.titleView = view.findViewById(R.id.download_item_tittle_tv);
        holder.detailView = view.findViewById(R.id.download_item_detail_tv);
        // Square tile; the cast below needs the inflated root to be a RelativeLayout.
        final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dimenToPixel(R.dimen.for_hdpi_420dp), dimenToPixel(R.dimen.for_hdpi_420dp));
        GridLayout.LayoutParams gl = new GridLayout.LayoutParams(rl);
        ((RelativeLayout) view).setClipToPadding(false);

        view.setLayoutParams(gl);
        // The tile container takes no focus or clicks; the preview image does, so D-pad moves
        // between images.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setClickable(false);
        holder.previewView.setFocusable(true);
        holder.previewView.setFocusableInTouchMode(true);
        holder.previewView.setClickable(true);

        holder.titleView.setText(rom.rom_title);
        holder.detailView.setText(rom.rom_intro);

        ImageLoader.getInstance(context).loadImage(rom.rom_pic, holder.previewView);

        holder.previewView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                if (hasFocus) {
                    focusedView.setTag(R.id.track_view_scale_y, 1.01f);//叠加聚焦效果
                    focusedView.requestLayout();
                }
            }
        });

        // Routes the click. Example: way "auto", price "0", URL type "bdy" shows a QR code;
        // "auto", "0", another type downloads; "auto" with any other price string (even "0.00")
        // checks payment when paid mode is on, or opens the form when it is off; any other way
        // opens the form.
        holder.previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                resultVersion = rom;

                if (resultVersion.rom_way.equals("auto")) {
                    if (resultVersion.rom_price.equals("0")) {
                        if (resultVersion.rom_url_type.equals("bdy")) {
                            showQrCode(rom.rom_url);
                        } else {
                            startDownloadTask(resultVersion);
                        }
                    } else {
                        if (isPaidMode()) {
                            checkPaid();
                        } else {
                            openApplication(resultVersion.id);
                        }
                    }
                } else {
                    openApplication(resultVersion.id);
                }
            }
        });

        packageContainer.addView(view);
        // Requests a redraw of the grid after adding the tile.
        packageContainer.invalidate();
    }

    /**
     * Shows the download panel first, which sets the downloading state before the task starts or
     * resumes; a finished record goes straight to updateProgress and the preparation.
     */
    private void startDownloadTask(ImgUpdateInfo currRomInfo) {
        prepareDownloadView();//展示下载界面
        final String currDownLoadUrl = currRomInfo.rom_url;
        downloadInfo = downloadManager.getDownloadInfo(currDownLoadUrl);

        if (downloadInfo == null) {
            GetRequest getRequest = OkGo.get(currDownLoadUrl);
            downloadManager.addTask(currDownLoadUrl, getRequest, downloadListener);
        } else {
            if (downloadInfo.getState() == DownloadManager.FINISH) {
                updateProgress(downloadInfo);
            } else {
                startDownloadNow();
            }

        }
    }


    /**
     * 展示ROM下载地址的二维码
     *
     * @param text
     */
    private void showQrCode(String text) {
        // Shows the QR panel and its title even when the early return below skips the code,
        // leaving the image unchanged.
        TextView tvTittle = findViewById(R.id.shuaji_tittle);
        LinearLayout llQrcode = findViewById(R.id.shuji_lly_qrcode);
        ImageView imgView = findViewById(R.id.shuji_img_qrcode);
        TextView tvQrcodePStudy = findViewById(R.id.shuji_txt_qrcode_password);

        llQrcode.bringToFront();
        llQrcode.setVisibility(View.VISIBLE);
        tvTittle.setText("请用手机扫描下边二维码，下载对应ROM");
        Bitmap bitmap = null;
        try {
            if (text == null || "".equals(text) || text.length() < 1 || "--".equals(text)) {
                return;
            }

            // 把输入的文本转为二维码
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            // Encodes the text as UTF-8 so non-ASCII characters survive.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // Renders a 640 by 640 module matrix directly at bitmap size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 640, hst);

            int[] pixels = new int[640 * 640];

            for (int y = 0; y < 640; y++) {
                // Row-major fill: set modules become opaque black, others opaque white. Example:
                // x=3, y=2 writes index 2 * 640 + 3 = 1283.
                for (int x = 0; x < 640; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * 640 + x] = 0xff000000;
                    } else {
                        pixels[y * 640 + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 640, 0, 0, 640, 640);

            imgView.setImageBitmap(bitmap);


        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The extraction code is shown unless it is null or "--".
        if (resultVersion.rom_extract_code != null && !"--".equals(resultVersion.rom_extract_code)) {
            tvQrcodePStudy.setText("提取密码：" + resultVersion.rom_extract_code);
            // Shown again after a ROM without a code hid it.
            tvQrcodePStudy.setVisibility(View.VISIBLE);
        } else {
            tvQrcodePStudy.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the downloading state before adding the task so its completion passes onDownloadDone's
     * guard, and re-adds the selected URL to the manager with the shared listener.
     */
    private void startDownloadNow() {
        TraceLog.log("下载链接\t" + resultVersion.rom_url);
        updateButton.setText("取消");
        stateCode = STATE_DOWNLOADING;
        String targetUrl = resultVersion.rom_url;
        downloadInfo = downloadManager.getDownloadInfo(targetUrl);
        GetRequest getRequest = OkGo.get(targetUrl);
        downloadManager.addTask(targetUrl, getRequest, downloadListener);
    }

    /**
     * Downloads go to the app's internal files directory; the trailing separator lets file names
     * be appended. If this throws, the manager and listener stay null.
     */
    private void initDownloadManager() {
        // 初始化下载工具
        try {
            downloadManager = DownloadService.getDownloadManager();
            downloadManager.setTargetFolder(context.getFilesDir().getPath() + File.separator);
            downloadListener = new DownloadCallback();
        } catch (Exception e) {
            Log.e("XXX", "Error  initDownloadTool :" + e);
        }
    }

    /**
     * ROM 确认付费接口
     */
    private void checkPaid() {

        // A SUCCESS status delivers the ROM (QR code or download); any other status requests a
        // payment URL; a parse exception or network error opens the application form.
        OkGo.get("https://api.romhub.example/weixin/wxpay/isPayed")
                .params("sn", DeviceSN)
                .params("rom_id", resultVersion.id)
                .execute(new JsonCallback<TvResponse<IsPayInfo>>() {
                    @Override
                    public void onSuccess(TvResponse<IsPayInfo> data, Call call, Response response) {
                        theUserHavePayThisRom(data, call, response);
                    }

                    public void theUserHavePayThisRom(TvResponse<IsPayInfo> infoBlob, Call call, Response response) {
                        try {
                            if ("SUCCESS".equals(infoBlob.data.status)) {
                                if (resultVersion.rom_url_type.equals("bdy")) {
                                    showQrCode(resultVersion.rom_url);
                                } else {
                                    startDownloadTask(resultVersion);
                                }
                            } else {
                                requestPayUrl();
                            }
                        } catch (Exception e) {
                            openApplication(resultVersion.id);
                            Log.v("XXX", "theUserHavePayThisRom: exception" + e);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        openApplication(resultVersion.id);
                        Log.e("XXX", "theUserHavePayThisRom: onError  " + e);

                    }
                });

    }

    /**
     * ROM获取收款二维码接口
     */
    private String requestPayUrl() {

        // The outcome is delivered through the callback, which opens the payment screen or, on
        // failure, the application form.
        OkGo.get("https://api.romhub.example/weixin/wxpay/downloadPay")
                .params("sn", DeviceSN)
                .params("rom_id", resultVersion.id)
                .execute(new JsonCallback<TvResponse<PayUrlInfo>>() {
                    @Override
                    public void onSuccess(TvResponse<PayUrlInfo> data, Call call, Response response) {
                        callBackTheShuaJiPayUrl(data, call, response);
                    }

                    public void callBackTheShuaJiPayUrl(TvResponse<PayUrlInfo> infoBlob, Call call, Response response) {
                        try {
                            openPayActivity(infoBlob.data.payUrl, infoBlob.data.tradeNo);
                        } catch (Exception e) {
                            openApplication(resultVersion.id);
                            Log.v("XXX", "requestPayUrl: exception" + e);
                        }
                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        openApplication(resultVersion.id);
                        Log.v("XXX", "requestPayUrl: onError  " + e);
                    }
                });

        // The returned string is always empty.
        return "";
    }

    private void openPayActivity(String url, String tradeNo) {
        Intent payIntent = new Intent(ShuajiActivity.this, PayActivity.class);
        payIntent.putExtra("PAY_URL", url);
        payIntent.putExtra("PAY_TRADE_NO", tradeNo);
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(payIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK with pay_result "success" continues to the same delivery as a confirmed
        // payment.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();
            String result = bundle.getString("pay_result");
            if (result.equals("success")) {
                if (resultVersion.rom_url_type.equals("bdy")) {
                    showQrCode(resultVersion.rom_url);
                } else {
                    startDownloadTask(resultVersion);
                }
            }
        }
    }


    /**
     * 使用usb存储升级包
     *
     * @param zipPath 下载得到的压缩包路径
     * @param rawZipMd5       原始压缩包的md5
     */
    private void prepareUpgradePackage(String zipPath, String rawZipMd5) {

        // Finding the drive and the existence check run on the caller's thread; the zip checksum
        // and unzip run on a worker. With no usable drive, the unzip-error state lets a tap retry.
        String usbPath = findUsbDrive();
        if (usbPath == null) {
            stateCode = STATE_UNZIP_ERROR;
            setButtonText("重新解压");
            TraceLog.log("U盘没有按照刷机要求正确插入");
            return;
        }

        final String usbDir = usbPath + File.separator;
        // An image already on the drive skips the zip check and unzip; only its checksum is
        // verified.
        if (DeviceConfig.fileExists(usbDir + resultVersion.rom_img_name)) {
            stateCode = STATE_USB_CHECKING;
            setButtonText("U盘包校验中...");
            verifyUpgradeImage(usbDir + resultVersion.rom_img_name);
            return;
        }

        // Blocking checksum and unzip work; all UI changes from here go through setButtonText,
        // setStatusText or runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (FileChecksum.checkMd5(zipPath, rawZipMd5)) {
                    stateCode = STATE_UNPACKING;
                    setButtonText("解压中...");
                    setStatusText("解压进度");

                    // Polling starts before the blocking unzip and watches the target image file
                    // grow.
                    startProgressPolling(usbDir + resultVersion.rom_img_name);
                    // Extracts into the drive's root, where the image name from resultVersion is
                    // expected.
                    boolean unZipped = ZipUtil.unzip(zipPath, usbDir);
                    if (!unZipped) {
                        setStatusText("解压失败");
                        stateCode = STATE_UNZIP_ERROR;
                        setButtonText("重新解压");
                        TraceLog.log("解压失败，请重试");
                    } else {
                        setStatusText("解压完成");
                        progressBar.removeCallbacks(progressPoller);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                            }
                        });
                        stateCode = STATE_USB_CHECKING;
                        setButtonText("包校验中...");
                        verifyUpgradeImage(usbDir + resultVersion.rom_img_name);
                    }

                } else {
                    // A bad zip is deleted and the state becomes wait-retry, so the next tap
                    // downloads it again through startDownloadNow.
                    stateCode = STATE_WAIT_RETRY_DOWNLOADING;
                    setButtonText("重试");
                    DeviceConfig.deleteFile(zipPath);
                    TraceLog.log("校验失败，请重新下载");
                }
            }
        }).start();

    }

    /**
     * Posts to the main thread so worker threads can change the button.
     */
    private void setButtonText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButton.setText(text);
            }
        });
    }

    private void setStatusText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages containing "U", such as the USB drive messages, are shown in red;
                // others in white. Example: "解压完成" is white and "U盘容量不足" is red.
                if (text.contains("U")) {
                    progressTipsText.setTextColor(0xFFFF0000);
                } else {
                    progressTipsText.setTextColor(0xFFFFFFFF);
                }
                progressTipsText.setText(text);
            }
        });
    }

    /**
     * 是否是fat格式
     */
    private boolean isFat32(String volumePath) {
        // Lower-cases the type so names like "vfat" or "FAT32" both match.
        String s = StorageHelper.getInstance(context).getFileSystemType(volumePath).toLowerCase();
        return s.contains("fat");
    }

    /**
     * u盘剩余空间是否够解压
     */
    private boolean hasEnoughSpace(String volumePath) {
        long available = StorageHelper.getInstance(context).getAvailableBytes(volumePath);
        // Strictly greater than 734003200 bytes of free space.
        return available > 734003200L;
    }

    /**
     * 寻找U盘
     */
    private String findUsbDrive() {
        // With no volumes it returns null. With more than one it takes the second path without
        // checking space or format, e.g. ["a", "b"] gives "b". With exactly one it needs enough
        // space, and a non-FAT format only adds a warning.
        String[] paths = StorageHelper.getInstance(context).getMountedVolumes();

        String usbPath = null;

        if (null == paths || paths.length == 0) {
            setStatusText("没有外接U盘");
        } else {

            if (paths.length > 1) {
                setStatusText("有多个U盘");
                usbPath = paths[1];
            } else {

                if (!hasEnoughSpace(paths[0])) {
                    setStatusText("U盘容量不足");
                } else {
                    usbPath = paths[0];

                    if (!isFat32(paths[0])) {
                        String targetSystemType = StorageHelper.getInstance(context).getFileSystemType(paths[0]);
                        String systemTypeTips = "当前U盘格式:" + targetSystemType + " 最好用Fat32";
                        setStatusText(systemTypeTips);
                    }
                }
            }
        }

        return usbPath;
    }

    /**
     * Stores the path the poller reads; first poll after 555 ms, then every 888 ms.
     */
    private void startProgressPolling(String unpackedImgPath) {
        this.unpackedImgPath = unpackedImgPath;
        progressBar.postDelayed(progressPoller, 555);
    }

    /**
     * Checks the unpacked image against rom_md5_unpack on a worker. A match enables the upgrade
     * tap; a mismatch deletes the image, so the next retry finds no image and unzips again.
     */
    private void verifyUpgradeImage(final String imgPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean imgChecksumOk = FileChecksum.checkMd5(imgPath, resultVersion.rom_md5_unpack);
                if (imgChecksumOk) {
                    TraceLog.log("升级包准备完毕！");
                    setStatusText("校验完成");
                    stateCode = STATE_UPGRADING;
                    setButtonText("一键升级");
                } else {
                    TraceLog.log("升级包校验失败！");
                    DeviceConfig.deleteFile(imgPath);
                    stateCode = STATE_UNZIP_ERROR;
                    setButtonText("重新解压");
                }
            }
        }).start();
    }

    /**
     * 执行U盘升级
     */
    private void startUpgrade() {
        // Reboots only when the USB upgrade call reports success; both exceptions and Errors show
        // the error tip instead.
        try {
            FactoryHelper helper = FactoryHelper.getInstance(context);
            boolean ok = helper.upgradeSystemByUsb();

            if (ok) {
                PlatformInfo.getInstance(getApplicationContext()).reboot();
            } else {
                TraceLog.log("unable to upgrade！");
            }
        } catch (Exception e) {
            showAutoUpdateError();
        } catch (Error e2) {
            showAutoUpdateError();
        }
    }

    private void showAutoUpdateError() {
        View errorView = findViewById(R.id.auto_update_error_tips);
        errorView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the unzip progress poll so it cannot touch the views after destruction.
        if (progressBar != null) {
            progressBar.removeCallbacks(progressPoller);
        }

        if (downloadManager != null) {
            // Detaches the listener from every record, not only the last one kept in
            // downloadInfo, so download callbacks stop reaching this activity's views.
            for (DownloadInfo info : downloadManager.getAllTask()) {
                info.removeListener();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes from the last recorded task; a download that finished while paused starts the
        // preparation here if the state is still downloading.
        if (downloadInfo != null) {
            updateProgress(downloadInfo);
        }
    }
}
