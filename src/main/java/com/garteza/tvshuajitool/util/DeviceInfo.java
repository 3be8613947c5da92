/*
 * Collects device identity strings once per process and exposes them through getters. Only the
 * first getInstance call builds the instance, and its constructor runs init in a fixed order:
 * build properties first, then detectBrand, which uses them to pick a brand tag, then vendor
 * platform data and the software version, which both depend on that tag. Fields start as "--" and
 * fall back to it when a vendor lookup fails. getCpuInfo re-reads /proc/cpuinfo on every call.
 */
package com.garteza.tvshuajitool.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import com.garteza.platform.PlatformInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class DeviceInfo {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DeviceInfo instance = null;
    /**
     * Replaced on every getInstance call, but it is only read while the constructor runs, so later
     * contexts do not change fields that are already set.
     */
    private static WeakReference<Context> contextRef;
    private String brand = "--";
    private String platform = "--";
    private String serial = "--";
    private String osVersion = "--";
    private String cpuInfo = "--";
    private String manufacturer = "--";
    private String model = "--";
    private String device = "--";
    private String brandName = "--";
    private String displayId = "--";
    private String softwareVersion = "--";
    private String summary;

    private DeviceInfo() {
        init();
    }

    public static DeviceInfo getInstance(Context context) {
        contextRef = new WeakReference<>(context);
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    private void init() {
        readBuildProps();
        initVendor();
        readSoftwareVersion();
    }

    private void readBuildProps() {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        device = Build.DEVICE;
        brandName = Build.BRAND;
        displayId = Build.DISPLAY;
    }

    /**
     * Starts from the ro.software.version_id property, then two brand tags replace that value. For
     * the tag set by detectBrand's first branch, it keeps the last four characters of the software
     * id and adds 1048; e.g. an id ending in 0123 gives 123 + 1048 = 1171. An id shorter than four
     * characters, non-digits, or a missing class all end in "--".
     */
    private void readSoftwareVersion() {
        try {
            softwareVersion = SystemProperties.get("ro.software.version_id");
        } catch (Exception e) {
            softwareVersion = "--";
        }
        if (brand.equals("KONKA")) {
            try {
                softwareVersion = PlatformInfo.getInstance(contextRef.get()).getSoftwareId();
                softwareVersion = softwareVersion.substring(softwareVersion.length() - 4, softwareVersion.length());
                softwareVersion = "" + (Integer.parseInt(softwareVersion) + 1048);
            } catch (Exception | NoClassDefFoundError e) {
                softwareVersion = "--";
            }
        } else if (brand.equals("HAIER")) {
            try {
                softwareVersion = SystemProperties.get("id");
            } catch (Exception e) {
                softwareVersion = "--";
            }
        }
    }

    private void initVendor() {
        detectBrand();
        loadKonkaPlatform();
    }

    /**
     * Must run after detectBrand because it checks brand. Catching NoClassDefFoundError covers the
     * case where PlatformInfo cannot be loaded, and platform and serial then stay "--".
     */
    private void loadKonkaPlatform() {
        if ("KONKA".equals(brand)) {
            try {
                platform = PlatformInfo.getInstance(contextRef.get()).getPlatform();
                serial = PlatformInfo.getInstance(contextRef.get()).getSeries();
            } catch (Exception | NoClassDefFoundError e) {
                platform = "--";
                serial = "--";
            }
        }

    }

    /**
     * Checks the groups in order and keeps the first match, so a device that fits two groups gets
     * the earlier tag. The checks are case-sensitive contains, except one equalsIgnoreCase on
     * device; Build.USER is read directly, and no match gives "--".
     */
    private void detectBrand() {
        if (manufacturer.contains("Konka") ||
                model.contains("konka") ||
                model.contains("Konka") ||
                model.contains("KONKA") ||
                device.contains("KKTV") ||
                model.contains("KKTV") ||
                device.equalsIgnoreCase("KONKA_800C")
        ) {
            brand = "KONKA";
        } else if (brandName.contains("TCL") ||
                brandName.contains("Tcl") ||
                brandName.contains("tcl") ||
                Build.USER.contains("TCL")) {
            brand = "TCL";
        } else if (manufacturer.contains("Haier") ||
                brandName.contains("Haier") ||
                brandName.contains("LEADER") ||
                model.contains("Haier") ||
                model.contains("LEADER") ||
                manufacturer.contains("haier") ||
                brandName.contains("Leader")) {
            brand = "HAIER";
        } else if (brandName.contains("BAOFENG") || model.contains("BAOFENG")) {
            brand = "BAOFENG";
        } else if (brandName.contains("ChangHong") ||
                model.contains("ChangHong") ||
                model.contains("Changhong") ||
                manufacturer.contains("changhong")) {
            brand = "CHANGHONG";
        } else if (model.contains("PPTV")) {
            brand = "PPTV";
        } else if (brandName.contains("Hisense") ||
                model.contains("VIDAA") ||
                manufacturer.contains("Hisense")) {
            brand = "HISENSE";
        } else if (manufacturer.contains("Skyworth") ||
                model.contains("Skyworth")) {
            brand = "SKYWORTH";
        } else if (manufacturer.contains("Letv")) {
            brand = "LETV";
        } else if (manufacturer.contains("Xiaomi")) {
            brand = "XIAOMI";
        } else {
            brand = "--";
        }
    }

    public String getBrand() {
        return brand;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSerial() {
        return serial;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDevice() {
        return device;
    }

    public String getBrandName() {
        return brandName;
    }

    /**
     * Returns the text after the first colon and following whitespace on the first line, or on the
     * second line when the first value is exactly "0"; e.g. "processor\t: 0" moves on to the next
     * line. A missing file, an empty file, or a line without that separator ends in null after a
     * printed stack trace.
     */
    public String readCpuInfo() {
        // The reader is closed on every path.
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line = br.readLine();
            String[] parts = line.split(":\\s+", 2);
            if (parts[1].equals("0")) {
                line = br.readLine();
                parts = line.split(":\\s+", 2);
            }
            return parts[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds summary on each call from the current fields; cpuInfo, platform and serial are not
     * included.
     */
    public String describe() {
        summary = brand +
                " Man:" + manufacturer +
                " Mod:" + model +
                " Dev:" + device +
                " Ver:" + osVersion +
                " Bra:" + brandName +
                " Sof:" + softwareVersion;
        return summary;
    }

    public String getCpuInfo() {
        cpuInfo = readCpuInfo();
        return cpuInfo;
    }
}
