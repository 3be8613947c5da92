/*
 * Sets up the Robolectric world the app's screens run in and drives them from tests and StartApp.
 * tv and konkaT60u must run before a screen is built, since they also clear the cached device info
 * that would otherwise keep an earlier identity. mountUsb adds a volume that StorageHelper will
 * list. waitFor, shownTexts and click then advance the main looper, read the visible texts and
 * press a view.
 */
package com.garteza.tvshuajitool;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import romserver.RomServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV around the app: the ROM server stand-in, the TV's identity, a USB drive, and the main
 * looper run until a condition holds.
 */
public final class TvHost {

    public static RomServer server() throws Exception {
        return RomServer.start();
    }

    /**
     * Sets the TV's identity as its firmware would, and drops what the process kept of an earlier
     * one: the app's DeviceInfo and its download records.
     */
    public static void tv(String manufacturer, String brand, String model, String device, String serial) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(model);
        ShadowBuild.setDevice(device);
        ShadowSystemProperties.override("ro.serialno", serial);
        // The platform name and series are what DeviceInfoActivity shows as platform and series,
        // as DeviceInfoActivityTest checks.
        ShadowSystemProperties.override("ro.platform.software_id", "KK0A0012");
        ShadowSystemProperties.override("ro.platform.name", "MST6A638");
        ShadowSystemProperties.override("ro.platform.series", "T60U-SERIES");
        // Clearing these static fields makes the app build its DeviceInfo and download manager
        // afresh, so values from an earlier identity do not carry into this one.
        ReflectionHelpers.setStaticField(com.garteza.tvshuajitool.util.DeviceInfo.class, "instance", null);
        ReflectionHelpers.setStaticField(com.lzy.okserver.download.DownloadService.class, "manager", null);
    }

    /** The KONKA T60U that the ROM server knows. */
    public static void konkaT60u(String serial) {
        tv("Konka", "Konka", "T60U", "KKTV_T60U", serial);
    }

    /** Mounts a fresh folder as a removable 8 GB USB drive with 4 GB free and gives its path. */
    public static File mountUsb() throws Exception {
        File drive = Files.createTempDirectory("usb").toFile();
        // With 4096-byte blocks, 2 × 1024 × 1024 blocks is 8 GB, and 1024 × 1024 free and
        // available blocks is 4 GB.
        ShadowStatFs.registerStats(drive, 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // Every call adds another volume under the id usb whose path is the fresh temp folder,
        // which is what getMountedVolumes returns for it.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", drive, "USB", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        return drive;
    }

    /**
     * Runs the main looper until the condition holds, its clock 100 ms on each round; fails after
     * 15 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper's clock moves 100 ms per round however much real time passes, so a task
            // posted 2 s ahead has run by the twentieth round; the condition is checked after
            // idling, so the looper always runs at least once.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // The 15 s limit is real time, not looper time.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** The texts of the text views shown under the view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also needs every ancestor to be visible, so texts inside a hidden group are left
        // out even though the recursion still walks them; empty texts are skipped.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Clicks the shown text as the remote would: the view that shows it when it takes clicks, else
     * the first sibling that does, as the picture of a ROM tile.
     */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + shownTexts(root));
        }
        // Climbs until something takes clicks: each round scans the current view's siblings from
        // last to first, so the lowest-index clickable sibling is kept; failing that, it moves up
        // to the parent and scans the parent's siblings. For a tile laid out as [clickable image,
        // text "T60U"], clicking "T60U" clicks the image.
        while (!view.isClickable()) {
            // The cast requires a clickable view to be reached before the top of the hierarchy.
            ViewGroup parent = (ViewGroup) view.getParent();
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i).isClickable()) {
                    view = parent.getChildAt(i);
                }
            }
            view = view.isClickable() ? view : parent;
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // The whole text must match exactly, and the first match in depth-first order wins.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
