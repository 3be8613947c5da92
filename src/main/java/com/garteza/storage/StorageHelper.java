/*
 * Lists the mounted removable volumes through StorageManager and answers two questions about a
 * path: its file-system type, looked up in /proc/mounts, and its free space from StatFs. One
 * instance is shared by the whole process and built from the first caller's application context,
 * so the context passed to later getInstance calls is not used. The queries keep no state between
 * calls.
 */
package com.garteza.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Removable volumes (USB drives) and the file system facts of a path.
 */
public class StorageHelper {
    private static StorageHelper instance;
    private final StorageManager storageManager;

    private StorageHelper(Context context) {
        // The application context is kept rather than the caller's, so the shared instance does
        // not hold on to an activity.
        storageManager = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
    }

    public static synchronized StorageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StorageHelper(context);
        }
        return instance;
    }

    /**
     * Paths of the mounted removable volumes; none when there is none.
     */
    public String[] getMountedVolumes() {
        List<String> paths = new ArrayList<>();
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // A volume counts only when it is removable, in the mounted state and has a directory.
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                paths.add(volume.getDirectory().getPath());
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * The type column of the /proc/mounts entry with the longest mount point that holds the path,
     * "" when none is found.
     */
    public String getFileSystemType(String path) {
        String type = "";
        // Length of the best mount point so far; -1 lets the first holding entry win, and a tie
        // keeps the earlier entry because the test is strictly greater.
        int matched = -1;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\s+");
                if (fields.length < 3) {
                    continue;
                }
                // /proc/mounts writes a space in a mount point as \040, so it is turned back into
                // a space before comparing.
                String mountPoint = fields[1].replace("\\040", " ");
                // The trailing slash stops a match across a partial name: /proc holds /proc and
                // /proc/cpuinfo but not /procfs; / already ends in a slash, so it holds every
                // absolute path and loses to any longer match.
                boolean holds = path.equals(mountPoint) || path.startsWith(mountPoint.endsWith("/") ? mountPoint : mountPoint + "/");
                if (holds && mountPoint.length() > matched) {
                    matched = mountPoint.length();
                    type = fields[2];
                }
            }
        } catch (Exception e) {
            // On a read error, the type found so far, or "", is returned.
            e.printStackTrace();
        }
        return type;
    }

    public long getAvailableBytes(String path) {
        return new StatFs(path).getAvailableBytes();
    }
}
