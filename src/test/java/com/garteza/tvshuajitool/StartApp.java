package com.garteza.tvshuajitool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a TV would: the ROM server stand-in runs, the TV is a KONKA T60U with a USB
 * drive, and the launcher starts the entry named by -Dscreen (ShuajiActivity by default). Each
 * text of -Dclick (comma-separated) is then clicked as the remote would, and the screen's texts
 * are printed whenever it settles.
 * mvn -q test -Dtest=StartApp -Dscreen=GuideActivity
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TvHost.server();
        TvHost.konkaT60u("SN-START-0001");
        System.out.println("USB drive: " + TvHost.mountUsb());
        String screen = System.getProperty("screen", "ShuajiActivity");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<?> entry = null;
        for (ResolveInfo info : entries) {
            if (info.activityInfo.name.endsWith("." + screen)) {
                entry = Class.forName(info.activityInfo.name);
            }
        }
        if (entry == null) {
            throw new IllegalArgumentException("no launcher entry " + screen);
        }
        Activity activity = Robolectric.buildActivity(entry.asSubclass(Activity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        settle(root);
        for (String text : System.getProperty("click", "").split(",")) {
            if (!text.isEmpty()) {
                System.out.println("click: " + text);
                TvHost.click(root, text);
                settle(root);
            }
        }
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (shadowOf(power).getTimesRebooted() > 0) {
            System.out.println("The TV reboots to upgrade from the USB drive.");
        }
    }

    /** Runs the main looper until the shown texts stay the same for a second, then prints them. */
    private static void settle(View root) throws InterruptedException {
        List<String> shown = TvHost.shownTexts(root);
        long stable = System.currentTimeMillis();
        long deadline = stable + 20000;
        while (System.currentTimeMillis() - stable < 1000 && System.currentTimeMillis() < deadline) {
            TvHost.waitFor(() -> true);
            Thread.sleep(50);
            List<String> now = TvHost.shownTexts(root);
            if (!now.equals(shown)) {
                shown = now;
                stable = System.currentTimeMillis();
            }
        }
        System.out.println("---- screen ----");
        shown.forEach(System.out::println);
    }
}
