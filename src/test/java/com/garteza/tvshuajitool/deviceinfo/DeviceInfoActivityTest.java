/*
 * Checks what DeviceInfoActivity shows for a known TV and that it reports the TV to analytics. The
 * package manager gets one system app with a boot-completed receiver and the activity manager gets
 * two running services, so each count on screen can be predicted. WeishiApplication then checks
 * that the tool button depends on the weishi mode.
 */
package com.garteza.tvshuajitool.deviceinfo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.TextView;

import com.garteza.tvshuajitool.GarteZaApplication;
import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DeviceInfoActivityTest {

    private DeviceInfoActivity start() {
        return Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
    }

    private static String text(DeviceInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTvsFactsAndReportsThem() {
        // Sets the KONKA T60U identity and clears cached device info before the activity reads it.
        TvHost.konkaT60u("SN-INFO");
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // One app flagged FLAG_SYSTEM accounts for the system app count of 1.
        PackageInfo system = new PackageInfo();
        system.packageName = "com.konka.tvsettings";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        packages.installPackage(system);
        // Its receiver for BOOT_COMPLETED is the one entry counted as starting at boot.
        ComponentName boot = new ComponentName(system.packageName, "com.konka.tvsettings.BootReceiver");
        packages.addReceiverIfNotPresent(boot);
        packages.addIntentFilterForReceiver(boot, new IntentFilter("android.intent.action.BOOT_COMPLETED"));
        // The same info object listed twice still counts as 2, so the screen counts list entries.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(service, service));

        DeviceInfoActivity activity = start();
        assertEquals("KONKA", text(activity, R.id.device_value_company));
        // Platform and series come from the ro.platform.name and ro.platform.series values that
        // TvHost sets.
        assertEquals("MST6A638", text(activity, R.id.device_value_platform));
        assertEquals("T60U-SERIES", text(activity, R.id.device_value_serial));
        assertEquals(Build.VERSION.RELEASE, text(activity, R.id.device_value_version));
        assertFalse(text(activity, R.id.device_value_cpu).isEmpty());
        // 960 × 540 dp at xhdpi, twice the mdpi density, is 1920 × 1080 pixels.
        assertEquals("1920 X 1080", text(activity, R.id.device_value_resolution));
        // Only the form is checked for RAM and ROM, since the sizes depend on the app's
        // formatting.
        assertTrue(text(activity, R.id.device_value_ram).matches("可用 .+ / .+"));
        assertTrue(text(activity, R.id.device_value_rom).matches("可用 .+ / .+"));
        assertEquals("1", text(activity, R.id.device_value_sysapp));
        assertEquals("1", text(activity, R.id.device_value_thirdapp));
        assertEquals("1", text(activity, R.id.device_value_bootstart));
        assertEquals("0", text(activity, R.id.device_value_netstart));
        assertEquals("2", text(activity, R.id.device_value_running_services));
        // Outside weishi mode the tool button stays hidden.
        assertFalse(activity.findViewById(R.id.device_btn_tool).isShown());
        // The report joins the company with the manufacturer and model that TvHost set.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log ->
                log.msg.contains("DEV_INFO") && log.msg.contains("Item=Info") && log.msg.contains("KONKA Man:Konka Mod:T60U")));
    }

    /**
     * Overrides the one switch, so the test does not depend on the value in R.bool.weishi.
     */
    public static class WeishiApplication extends GarteZaApplication {
        @Override
        public boolean isWeishi() {
            return true;
        }
    }

    /**
     * Robolectric builds this Application subclass instead of the manifest's for this test only.
     */
    @Test
    @Config(application = WeishiApplication.class)
    public void toolButtonShowsInWeishiMode() {
        DeviceInfoActivity activity = start();
        assertTrue(activity.findViewById(R.id.device_btn_tool).isShown());
        assertTrue(activity.findViewById(R.id.device_txt_tool).isShown());
    }
}
