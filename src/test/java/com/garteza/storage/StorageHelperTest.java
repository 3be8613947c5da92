/*
 * Checks StorageHelper against Robolectric's storage shadows: only a removable, mounted volume is
 * listed, its free space comes from the stats TvHost registers, and file-system lookups read the
 * /proc/mounts of the machine running the test.
 */
package com.garteza.storage;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.garteza.tvshuajitool.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    /**
     * Adds a volume at /mnt/<id> with the given removability and state, so the test can plant
     * volumes that must be filtered out.
     */
    private static void addVolume(String id, boolean removable, String state) {
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(id, new File("/mnt/" + id), id, Process.myUserHandle(), state)
                .setIsRemovable(removable).build());
    }

    @Test
    public void findsOnlyMountedRemovableVolumesAndTheirFileSystem() throws Exception {
        StorageHelper storage = StorageHelper.getInstance(RuntimeEnvironment.getApplication());
        // Before any volume is added, the list is empty rather than null.
        assertArrayEquals(new String[0], storage.getMountedVolumes());

        addVolume("internal", false, Environment.MEDIA_MOUNTED);
        addVolume("ejected", true, Environment.MEDIA_UNMOUNTED);
        // Only TvHost's USB drive is both removable and mounted, so it is the only path returned.
        File usb = TvHost.mountUsb();
        assertArrayEquals(new String[]{usb.getPath()}, storage.getMountedVolumes());
        // TvHost registers 1024 × 1024 available blocks of 4096 bytes, which is 4 GB.
        assertEquals(4096L * 1024 * 1024, storage.getAvailableBytes(usb.getPath()));

        assertEquals("proc", storage.getFileSystemType("/proc/cpuinfo"));
        // A path equal to a mount point is held by it.
        assertEquals("proc", storage.getFileSystemType("/proc"));
        // A relative path matches no mount point, giving an empty string.
        assertEquals("", storage.getFileSystemType("relative/path"));
    }
}
