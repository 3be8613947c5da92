/*
 * Checks how DeviceInfo derives brand, platform, serial and software version from the build fields
 * and system properties that TvHost.tv sets.
 */
package com.garteza.tvshuajitool.util;

import android.os.Build;

import com.garteza.tvshuajitool.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * The test relies on getInstance reflecting the values from the latest TvHost.tv call.
     */
    private static DeviceInfo tv(String manufacturer, String brand, String model, String device) {
        TvHost.tv(manufacturer, brand, model, device, "SN");
        return DeviceInfo.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void brandIsDetectedInItsOrder() {
        // Each row holds manufacturer, brand, model, device and the expected brand. The rows show
        // which field wins when they disagree, for example the first row's manufacturer beats its
        // brand, and a match inside the model or device also counts. A row that matches nothing
        // gives "--".
        String[][] cases = {
                {"Konka", "TCL", "X", "d", "KONKA"},
                {"m", "b", "LED55KONKA", "d", "KONKA"},
                {"m", "b", "x", "KKTV_2", "KONKA"},
                {"m", "Tcl", "LEADER", "d", "TCL"},
                {"m", "Leader", "x", "d", "HAIER"},
                {"m", "BAOFENG", "ChangHong", "d", "BAOFENG"},
                {"changhong", "b", "PPTV", "d", "CHANGHONG"},
                {"m", "b", "PPTV-55", "d", "PPTV"},
                {"m", "b", "VIDAA", "d", "HISENSE"},
                {"Skyworth", "b", "x", "d", "SKYWORTH"},
                {"Letv", "b", "x", "d", "LETV"},
                {"Xiaomi", "b", "x", "d", "XIAOMI"},
                {"Sony", "Sony", "BRAVIA", "d", "--"},
        };
        for (String[] c : cases) {
            // The joined row is the failure message, so a failing case names itself.
            assertEquals(String.join(",", c), c[4], tv(c[0], c[1], c[2], c[3]).getBrand());
        }
    }

    @Test
    public void konkaTakesThePlatformsValuesAndItsSoftwareVersionFromTheSoftwareId() {
        DeviceInfo konka = tv("Konka", "Konka", "T60U", "KKTV_T60U");
        assertEquals("MST6A638", konka.getPlatform());
        // Platform and serial come from values kept for that brand; another brand gets "--" for
        // both.
        assertEquals("T60U-SERIES", konka.getSerial());
        assertEquals("1060", konka.getSoftwareVersion());
        assertEquals("KONKA Man:Konka Mod:T60U Dev:KKTV_T60U Ver:" + Build.VERSION.RELEASE + " Bra:Konka Sof:1060", konka.describe());

        TvHost.tv("Konka", "Konka", "T60U", "KKTV_T60U", "SN");
        // A software_id that is not in the expected form gives "--" instead of a version.
        ShadowSystemProperties.override("ro.platform.software_id", "V1.A");
        assertEquals("--", DeviceInfo.getInstance(RuntimeEnvironment.getApplication()).getSoftwareVersion());

        DeviceInfo tcl = tv("m", "TCL", "TCL_5700", "d");
        assertEquals("--", tcl.getPlatform());
        assertEquals("--", tcl.getSerial());
    }
}
