/*
 * Launches one of the app's launcher activities under Robolectric after setting up the TV host,
 * then replays a list of clicks and prints what each screen shows. The host is prepared first
 * because the activity reads the server, the device identity, storage and memory as it starts.
 * Each step ends in settle, which advances the main looper and prints once the texts stop
 * changing; lastToast carries over between steps so each toast is printed only once.
 */
package com.garteza.tvshuajitool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a TV would: the ROM server stand-in runs, the TV is a KONKA T60U with a USB
 * drive, and the launcher starts the entry named by -Dscreen (ShuajiActivity by default). Each
 * text of -Dclick (comma-separated) is then clicked as the remote would, and the screen's texts
 * (with a shown dialog's and a new toast's) are printed whenever it settles; a screen that a click
 * starts comes up, and a click reaches a shown dialog first.
 * mvn -q test -Dtest=StartApp -Dscreen=GuideActivity
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {
    /**
     * The latest toast already printed; it is compared by identity, so a new toast with the same
     * text still prints.
     */
    private static Toast lastToast;

    @Test
    public void start() throws Exception {
        TvHost.server();
        TvHost.konkaT60u("SN-START-0001");
        System.out.println("USB drive: " + TvHost.mountUsb());
        // The TV's own storage (8 GB, 5 GB free) and free memory (1 GB).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 1280 * 1024, 1280 * 1024);
        // 1L << 30 bytes is 1 GB of free memory, reported through the ActivityManager shadow.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        String screen = System.getProperty("screen", "ShuajiActivity");
        // Entries are looked up in the app's own package only, so the screen must be one the
        // manifest marks as a MAIN launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<?> entry = null;
        for (ResolveInfo info : entries) {
            // Matching on "." plus the simple name skips a class whose name merely ends with the
            // same text; if two entries match, the last one wins.
            if (info.activityInfo.name.endsWith("." + screen)) {
                entry = Class.forName(info.activityInfo.name);
            }
        }
        // An unknown -Dscreen fails before any screen starts.
        if (entry == null) {
            throw new IllegalArgumentException("no launcher entry " + screen);
        }
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(entry.asSubclass(Activity.class)).setup().get();
        settle(activity);
        // Without -Dclick the split yields one empty string, which the isEmpty check skips, as it
        // does empty items between commas.
        for (String text : System.getProperty("click", "").split(",")) {
            if (!text.isEmpty()) {
                System.out.println("click: " + text);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A showing dialog takes the click instead of the screen behind it.
                TvHost.click((dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView(), text);
                settle(activity);
                // A screen that the click starts comes up, as Android would bring it.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    // The started intent is passed on so its extras reach the new screen, which
                    // then receives the later clicks and the final reboot check;
                    // getNextStartedActivity consumes the intent, so it is not started twice.
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    settle(activity);
                }
            }
        }
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A reboot requested through PowerManager is only counted by its shadow, not carried out.
        if (shadowOf(power).getTimesRebooted() > 0) {
            System.out.println("The TV reboots to upgrade from the USB drive.");
        }
    }

    /** Runs the main looper until the shown texts stay the same for a second, then prints them. */
    private static void settle(Activity activity) throws InterruptedException {
        // The decor view is fetched once and its texts are read again on each round.
        View root = activity.getWindow().getDecorView();
        List<String> shown = TvHost.shownTexts(root);
        long stable = System.currentTimeMillis();
        // 20 s of real time caps the wait, after which the current texts are printed anyway.
        long deadline = stable + 20000;
        // Each round idles the looper's clock 100 ms through waitFor with an always-true condition
        // and then sleeps 50 ms, so a second of unchanged text is about twenty rounds, roughly 2 s
        // of looper time.
        while (System.currentTimeMillis() - stable < 1000 && System.currentTimeMillis() < deadline) {
            TvHost.waitFor(() -> true);
            Thread.sleep(50);
            List<String> now = TvHost.shownTexts(root);
            if (!now.equals(shown)) {
                shown = now;
                stable = System.currentTimeMillis();
            }
        }
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        shown.forEach(System.out::println);
        // Only the latest dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog ----");
            TvHost.shownTexts(dialog.getWindow().getDecorView()).forEach(System.out::println);
        }
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
