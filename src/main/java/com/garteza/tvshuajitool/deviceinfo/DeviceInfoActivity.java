/*
 * Gathers hardware and software facts about the device and shows them on one screen. onCreate
 * binds the views, then loadAllInfo fills a set of String fields from the package manager, the
 * activity manager, /proc/meminfo and filesystem stats. fillViews then copies those fields and
 * DeviceInfo values into the TextViews, and reportInfo sends a description event last. The String
 * fields are the only link between loading and display, so loadAllInfo must run before fillViews
 * or the views show the fields' initial values. The process and service texts are set to null when
 * their query throws, and fillViews skips any null text.
 */
package com.garteza.tvshuajitool.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.GarteZaApplication;
import com.garteza.tvshuajitool.base.BaseActivity;
import com.garteza.tvshuajitool.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class DeviceInfoActivity extends BaseActivity {
    /**
     * Display texts written by the load methods and read by fillViews; a null in progressText or
     * runningServicesText marks a query that threw.
     */
    private String ramText = "";
    private String romText = "";
    private String sysAppText = "";
    private String thirdAppText = "";
    private String bootStartText = "";
    private String netStartText = "";
    private String usbStartText = "";
    private String progressText = "";
    private String runningServicesText = "";
    /**
     * Reset at the start of every countApps call, so a repeated call does not add to old totals.
     */
    private long userAppCount;
    private long systemAppCount;
    private PackageManager packageManager;
    private TextView companyView;
    private TextView platformView;
    private TextView serialView;
    private TextView versionView;
    private TextView cpuView;
    private TextView resolutionView;
    private TextView sysAppView;
    private TextView thirdAppView;
    private TextView ramView;
    private TextView romView;
    private TextView bootStartView;
    private TextView netStartView;
    private TextView usbStartView;
    private TextView progressView;
    private TextView runningServicesView;
    private Button toolButton;
    private TextView toolTextView;

    /**
     * Counts receivers that declare the connectivity-change action, disabled ones included because
     * of GET_DISABLED_COMPONENTS; a null list leaves netStartText unchanged.
     */
    private void countConnectivityReceivers() {
        Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        List<ResolveInfo> receivers = getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
        if(receivers != null) {
            netStartText = "" + receivers.size();
        }
    }

    /**
     * Same query as the connectivity count, for the boot-completed action; a null list leaves
     * bootStartText unchanged.
     */
    private void countBootReceivers() {
        Intent intent = new Intent("android.intent.action.BOOT_COMPLETED");
        List<ResolveInfo> receivers = getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
        if (receivers != null) {
            bootStartText = "" + receivers.size();
        }
    }

    /**
     * Each call writes only its own field, so their order among themselves does not matter, but
     * all must finish before fillViews reads the fields.
     */
    private void loadAllInfo() {
        countApps();
        loadRamInfo();
        loadStorageInfo();
        countBootReceivers();
        countConnectivityReceivers();
        countMediaMountedReceivers();
        countRunningProcesses();
        countRunningServices();
    }

    private void bindViews() {
        companyView = findViewById(R.id.device_value_company);
        platformView = findViewById(R.id.device_value_platform);
        serialView = findViewById(R.id.device_value_serial);
        versionView = findViewById(R.id.device_value_version);
        cpuView = findViewById(R.id.device_value_cpu);
        resolutionView = findViewById(R.id.device_value_resolution);
        ramView = findViewById(R.id.device_value_ram);
        romView = findViewById(R.id.device_value_rom);
        sysAppView = findViewById(R.id.device_value_sysapp);
        thirdAppView = findViewById(R.id.device_value_thirdapp);
        bootStartView = findViewById(R.id.device_value_bootstart);
        netStartView = findViewById(R.id.device_value_netstart);
        usbStartView = findViewById(R.id.device_value_usbstart);
        progressView = findViewById(R.id.device_value_progress);
        runningServicesView = findViewById(R.id.device_value_running_services);
        toolButton = findViewById(R.id.device_btn_tool);
        toolTextView = findViewById(R.id.device_txt_tool);
        // The cast requires the application object to be a GarteZaApplication; the tool button and
        // its label are shown only when isWeishi returns true, and otherwise set to GONE so they
        // take no layout space.
        GarteZaApplication application = (GarteZaApplication) getApplication();
        if (application.isWeishi()) {
            toolButton.setVisibility(View.VISIBLE);
            toolTextView.setVisibility(View.VISIBLE);
        } else {
            toolButton.setVisibility(View.GONE);
            toolTextView.setVisibility(View.GONE);
        }
    }

    private void fillViews() {
        // These values come straight from DeviceInfo at display time, not from the fields filled
        // by loadAllInfo.
        companyView.setText(DeviceInfo.getInstance(this).getBrand());
        platformView.setText(DeviceInfo.getInstance(this).getPlatform());
        serialView.setText(DeviceInfo.getInstance(this).getSerial());
        versionView.setText(DeviceInfo.getInstance(this).getOsVersion());
        cpuView.setText(DeviceInfo.getInstance(this).getCpuInfo());
        resolutionView.setText(getResolution());

        sysAppView.setText(sysAppText);
        thirdAppView.setText(thirdAppText);
        ramView.setText(ramText);
        romView.setText(romText);

        // The null checks matter for progressText and runningServicesText, which their counters
        // set to null on an exception; the view is then left untouched.
        if(bootStartText != null) {
            bootStartView.setText(bootStartText);
        }
        if(netStartText != null) {
            netStartView.setText(netStartText);
        }
        if(usbStartText != null) {
            usbStartView.setText(usbStartText);
        }
        if(progressText != null) {
            progressView.setText(progressText);
        }
        if(runningServicesText != null) {
            runningServicesView.setText(runningServicesText);
        }
    }

    private void countApps() {
        userAppCount = 0;
        systemAppCount = 0;
        List<PackageInfo> installed = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installed.size(); i++) {
            PackageInfo packageInfo = installed.get(i);
            // A package counts as a system app when the FLAG_SYSTEM bit is set; the mask result is
            // either 0 or the positive flag value, so "<= 0" means the bit is clear. Example:
            // flags 0x81 & 1 = 1 is counted as system, flags 0x80 & 1 = 0 as user.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                userAppCount++;
            } else {
                systemAppCount++;
            }
        }
        sysAppText = "" + systemAppCount;
        thirdAppText = "" + userAppCount;
    }

    private void loadRamInfo() {
        String totalRamText = getTotalRam();
        // The result reads as the prefix, then the available size, " / " and the total size.
        ramText = "可用 " + getAvailableRam() + " / " + totalRamText;
    }

    /**
     * availMem is in bytes; Formatter.formatFileSize turns it into a readable size with a unit.
     */
    private String getAvailableRam() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(getBaseContext(), memoryInfo.availMem);
    }

    /**
     * Only the first line of /proc/meminfo is read, the MemTotal line in the form "MemTotal:
     * <number> kB". If an IOException occurs, totalRam stays 0 and is formatted as a zero size.
     */
    private String getTotalRam() {
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            firstLine = bufferedReader.readLine();
            // Splitting on whitespace gives tokens such as ["MemTotal:", "4096000", "kB"], so
            // tokens[1] is the kB count. Multiplying by 1024L makes it long arithmetic: 4096000 *
            // 1024 = 4194304000, which is above the int maximum of 2147483647.
            String[] tokens = firstLine.split("\\s+");
            for (String num : tokens) {
                Log.i(firstLine, num + "\t");
            }
            // the value in /proc/meminfo is given in kB
            totalRam = Integer.parseInt(tokens[1]) * 1024L;
            bufferedReader.close();
        } catch (IOException e) {
        }
        return Formatter.formatFileSize(getBaseContext(), totalRam);
    }

    private void loadStorageInfo() {
        romText = "可用 " + getAvailableStorage() + " / " + getTotalStorage();
    }

    /**
     * Any exception, including size() on a null list, sets progressText to null so fillViews skips
     * that view.
     */
    private void countRunningProcesses() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
            progressText = "" + apps.size();
        } catch (Exception e) {
            progressText = null;
        }
    }

    private void countRunningServices() {
        try {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most 200 services, so the shown count never exceeds 200; a null or empty
            // list leaves runningServicesText as it was.
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(200);
            if (runningServices != null && runningServices.size() > 0) {
                runningServicesText = "" + runningServices.size();
            }
        } catch (Exception e) {
            runningServicesText = null;
        }
    }

    /**
     * Same query as the boot count, for the media-mounted action; a null list leaves usbStartText
     * unchanged.
     */
    private void countMediaMountedReceivers() {
        Intent intent = new Intent("android.intent.action.MEDIA_MOUNTED");
        List<ResolveInfo> receivers = getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
        if (receivers != null) {
            usbStartText = "" + receivers.size();
        }
    }

    /**
     * Sends one DEV_INFO event carrying the DeviceInfo description through the inherited
     * reportEvent.
     */
    protected void reportInfo() {
        reportEvent("DEV_INFO", "Info", DeviceInfo.getInstance(this).describe());
    }

    /**
     * Default display size in pixels, formatted as width, " X ", height, e.g. "1920 X 1080".
     */
    public String getResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        return display.getWidth() + " X " + display.getHeight();
    }

    /**
     * Free space on the data partition is available blocks times block size; both are long, so
     * large partitions do not overflow, e.g. 1000000 blocks * 4096 = 4096000000 bytes.
     */
    public String getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return Formatter.formatFileSize(getBaseContext(), availableBlocks * blockSize);
    }

    /**
     * Same as the available figure, but uses the total block count, so the result is the
     * partition's full size.
     */
    public String getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        return Formatter.formatFileSize(getBaseContext(), totalBlocks * blockSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        this.packageManager = this.context.getPackageManager();
        // Views must be bound before fillViews writes to them, and loadAllInfo must run before
        // fillViews reads the text fields.
        bindViews();
        loadAllInfo();
        fillViews();
        reportInfo();
    }
}
