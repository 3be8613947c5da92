/*
 * Stand-in for the TV vendor's platform API (com.garteza.platform.PlatformInfo), a device that
 * can't be had here: its values come from system properties, which a TV's firmware sets, and
 * reboot() asks PowerManager to reboot.
 */
package com.garteza.platform;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemProperties;

public class PlatformInfo {
    private final Context context;

    private PlatformInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PlatformInfo getInstance(Context context) {
        return new PlatformInfo(context);
    }

    public String getSoftwareId() {
        return SystemProperties.get("ro.platform.software_id", "");
    }

    public String getPlatform() {
        return SystemProperties.get("ro.platform.name", "");
    }

    public String getSeries() {
        return SystemProperties.get("ro.platform.series", "");
    }

    public void reboot() {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(null);
    }
}
