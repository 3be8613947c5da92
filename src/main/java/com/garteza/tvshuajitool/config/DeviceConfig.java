/*
 * Holds process-wide static tables and small file helpers shared across the app. The public static
 * maps and the enabled flag are mutable and unsynchronized, so every caller reads and changes the
 * same instances. Each count constant captures the length of its array once, when the class loads;
 * appNames and packageNames are not final, so assigning a new array to either leaves its count at
 * the old length. dimenToPixel turns a dimension resource into whole pixels, and each file helper
 * builds a fresh File from the given path.
 */
package com.garteza.tvshuajitool.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class DeviceConfig {

    /**********************************************************************************************
     *                                 状态信息
     **********************************************************************************************/
    public static boolean enabled = false;


    /**********************************************************************************************
     *                                 缓存
     **********************************************************************************************/
    public static HashMap<String, String> cacheMap = new HashMap<>();
    /**
     * Like cacheMap, a shared HashMap with no size limit; entries stay until some caller removes
     * them.
     */
    public static HashMap<String, String> tempMap = new HashMap<>();
    
    
    /**********************************************************************************************
     *                                 model
     **********************************************************************************************/
    public static final String[] modelNames = new String[]{
            "T60U",
            "818",
            "2995D",
            "2995DD",
            "2982",
            "2984",
            "K43",
            "TCL_5700",
            "TCL_801"
    };

    /**
     * Fixed at 9, the number of entries in modelNames.
     */
    public static final int modelCount = modelNames.length;

    /**********************************************************************************************
     *                                 States
     **********************************************************************************************/
    // Color
    public static final int colors[] = {
            0xFF187EB5,
            0xFFBC4532,
            0xFF6B155C,
            0xFF4C49A0,
            0xFF67288F,
    };
    /**
     * Five ARGB values, each with alpha 0xFF and so fully opaque; colorCount is 5.
     */
    public static final int colorCount = colors.length;

    
    
    /**********************************************************************************************
     *                                 apps
     **********************************************************************************************/
    public static String[] appNames = {
            "Concise",
            "DaDaoTool",
            "DefaultContainerService",
            "FakeStandby",
            "FusedLocation",
            "IOS7Launcher",
            "KKPackageInstaller-17",
            "KonkaTvProvider",
            "SettingsProvider",
            "SystemSetting",
            "SystemSetting2",
            "SystemSetting3",
            "SystemUI",
            "TVHotKey",
            "TVHotKey2",
            "TVSettings",
            "TVSettings2",
            "TVSettings3",
            "ApplicationAssistant-17",
            "Bluetooth",
            "BluetoothMonitor",
            "KKPinyinIME-17",
            "KeyChain",
            "InputDevices",
            "iFlyIME_TV",
            "MetroLauncher",
            "BluetoothSetting",
            "Bluetooth3DService",
            "RTK_engineer_menu",

            "RtkPoweroff",
            "STBServer",
            "konka_hotkey",
            "Vremote",
            "MultiMedia",
            "AliIME",
            "PackageInstaller",
            "PinyinIME",
            "DDUI",
            "DaDaoPackageInstaller",
            "FileExplorer",
            "SettingsRealtek",
            "TCL_RTK_TV"
    };
    /**
     * Fixed at 42, the number of entries in appNames.
     */
    public static final int appNameCount = appNames.length;


    /**
     * This array has 61 entries, while appNames has 42, so an index into one does not select a
     * matching entry in the other. com.android.systemui and com.android.providers.settings each
     * appear twice, so packageNameCount counts entries rather than distinct names. Some entries,
     * such as PinyinIME, contain no dot.
     */
    public static String[] packageNames = {
            "com.konka.multimedia",
            "com.tv.dadaotool",
            "com.android.defcontainer",
            "com.konka.fakestandby",
            "com.android.location.fused",
            "com.konka.ios7launcher",
            "com.android.packageinstaller",
            "com.mstar.android.providers.tv",
            "com.android.providers.settings",
            "com.konka.systemsetting",
            "com.android.systemui",
            "com.konka.hotkey",
            "com.konka.tvsettings",
            "com.android.bluetooth",
            "BluetoothMonitor",
            "com.android.inputmethod.kkpinyin",
            "com.android.keychain",
            "com.android.inputdevices",
            "com.iflytek.xiri.ime",
            "com.konka.metrolauncher",
            "com.konka.bluetoothsetting",
            "com.konka.bluetooth3dservice",
            "com.rtk.engmenu",
            "com.konka.stbserver",
            "com.konka.vremote",
            "MultiMedia",
            "AliIME",
            "PackageInstaller",
            "PinyinIME",
            "android",
            "com.konka.upgrade",
            "com.tcl.tv",
            "com.dadao.apphelp",
            "com.tcl.fileexplorer",
            "com.tcl.settings",
            "com.android.inputmethod.pinyin",
            "com.android.systemui",
            "com.tcl.common.shortcutmenu",
            "com.tcl.commen.viewer",
            "com.tcl.common.mediaplayer",
            "com.dadao.ddlauncher",
            "com.tianci.tv",
            "com.tianci.de",
            "com.skyworth.iSwitchDtvService",
            "com.skyworthdigital.stb.dataprovider",
            "com.tianci.ipc",
            "com.tianci.system",
            "com.tianci.user",
            "com.skyworth.tvos.tv",
            "com.skyworth.tvos.mediaservice",
            "com.skyworth.tvos.systemservice",
            "com.skyworth.tvos.loaderservice",
            "com.skyworth.tvos.deservice",
            "com.skyworth.tvos.netservice",
            "com.android.providers.settings",
            "com.mstar.dbprovider",
            "com.tianci.media",
            "com.skyworth.tvos.suiservice",
            "com.skyworth.tvos.uiviewservice",
            "com.skyworth.colorful.uilogic",
            "com.skyworth.colorful.uiother"
    };
    public static final int packageNameCount = packageNames.length;

    /**********************************************************************************************
     *                                 Common
     **********************************************************************************************/
    public static int dimenToPixel(Context context, int dimenId) {
        // getDimension returns a float already scaled for the display density, and the cast
        // truncates toward zero; e.g. 10.7 px becomes 10.
        return (int) context.getResources().getDimension(dimenId);
    }

    /**********************************************************************************************
     *                                 File Start
     **********************************************************************************************/
    public static long getFileSize(String filePath) {
        // Returns 0 for a missing file or after any exception. Otherwise the value comes from
        // available() on a freshly opened stream rather than from File.length().
        long length = 0;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                length = fis.available();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return length;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Does nothing when the path is missing and discards the boolean from File.delete, so the
     * caller cannot tell whether removal worked.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
    /**********************************************************************************************
     *                                 File End
     **********************************************************************************************/
}
