/*
 * Unit tests for small helpers: AppUtil package lookups and the APK install intent, file
 * operations in FileOps and DeviceConfig, the MD5 helpers, ZipUtil.unzip and Convert JSON round
 * trips. Files are written under a TemporaryFolder that JUnit removes after each test.
 */
package com.garteza.tvshuajitool.util;

import android.content.Context;
import android.content.Intent;

import com.garteza.tvshuajitool.config.DeviceConfig;
import com.garteza.tvshuajitool.data.Convert;
import com.garteza.tvshuajitool.data.bean.GuideInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Lowercase hex MD5 of "abc", as md5Hex returns it; the file checks also accept it
     * upper-cased.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Writes the text as UTF-8, so "abc" is 3 bytes for the size and hash checks.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void appUtilLooksUpPackagesAndHandsApksToTheInstaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String self = context.getPackageName();
        assertTrue(AppUtil.isAppInstalled(context, self));
        assertFalse(AppUtil.isAppInstalled(context, "no.such.app"));
        // A null context, or an unknown, null or empty package, gives false, null or -1 instead of
        // an exception.
        assertFalse(AppUtil.isAppInstalled(context, null));
        assertEquals("1.0", AppUtil.getAppVersionName(context, self));
        assertNull(AppUtil.getAppVersionName(context, "no.such.app"));
        assertNull(AppUtil.getAppVersionName(null, self));
        assertEquals(1, AppUtil.getAppVersionCode(context, self));
        assertEquals(-1, AppUtil.getAppVersionCode(context, ""));

        File apk = file("tool.apk", "apk");
        // The intent is started from the application context, so it is read from the application's
        // shadow, and it needs FLAG_ACTIVITY_NEW_TASK because no activity starts it.
        AppUtil.installApk(context, apk.getPath());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fileHelpersWorkAsTheirCommentsSay() throws Exception {
        File file = file("a.txt", "abc");
        assertFalse(FileOps.exists(null));
        assertTrue(FileOps.exists(file.getPath()));
        assertTrue(FileOps.chmod777(file.getPath()));
        assertEquals("rwxrwxrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
        // chmod777 reports false for a missing path.
        assertFalse(FileOps.chmod777(folder.getRoot() + "/missing"));

        assertEquals(3, DeviceConfig.getFileSize(file.getPath()));
        // getFileSize reports 0 for a missing file instead of failing.
        assertEquals(0, DeviceConfig.getFileSize(folder.getRoot() + "/missing"));
        assertTrue(DeviceConfig.fileExists(file.getPath()));
        DeviceConfig.deleteFile(file.getPath());
        assertFalse(DeviceConfig.fileExists(file.getPath()));

        File other = file("b.txt", "abc");
        assertFalse(FileOps.delete(other.getPath()));
        assertFalse(other.exists());
    }

    @Test
    public void md5HelpersIgnoreCaseAndRefuseMissingFiles() throws Exception {
        assertEquals(ABC_MD5, Md5Utils.md5Hex("abc", "UTF-8"));
        // An empty charset name gives the same digest as UTF-8 for this ASCII input, while the
        // Chinese text below hashes differently per charset.
        assertEquals(ABC_MD5, Md5Utils.md5Hex("abc", ""));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Md5Utils.md5Hex("中文", "UTF-8"));
        assertEquals("bcce109775e8e1972e9f5fcda3e12895", Md5Utils.md5Hex("中文", "GBK"));
        File file = file("abc.bin", "abc");
        // Expected digests are compared without regard to case, and a missing file gives false.
        assertTrue(Md5Utils.verifyMd5(file.getPath(), ABC_MD5.toUpperCase()));
        assertFalse(Md5Utils.verifyMd5(folder.getRoot() + "/missing", ABC_MD5));
        assertTrue(FileChecksum.checkMd5(file.getPath(), ABC_MD5.toUpperCase()));
        // Changing one hex digit must fail the check.
        assertFalse(FileChecksum.checkMd5(file.getPath(), "0" + ABC_MD5.substring(1)));
        assertFalse(FileChecksum.checkMd5(folder.getRoot() + "/missing", ABC_MD5));
    }

    @Test
    public void unzipMakesFoldersSkipsEntriesThatClimbOutAndFailsOnBrokenZips() throws Exception {
        File zip = new File(folder.getRoot(), "rom.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry climbs out of the target with ../, one is a directory and one is a file
            // inside it; each holds its own name as content.
            for (String name : Arrays.asList("../outside.img", "rom/", "rom/inside.img")) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        File target = folder.newFolder("usb");
        // The target ends with a separator, and unzip still returns true even though one entry is
        // skipped.
        assertTrue(ZipUtil.unzip(zip.getPath(), target.getPath() + File.separator));
        assertEquals("rom/inside.img", new String(Files.readAllBytes(new File(target, "rom/inside.img").toPath())));
        // The ../ entry would land in the temp root, so its absence shows it was skipped.
        assertFalse(new File(folder.getRoot(), "outside.img").exists());

        File broken = new File(folder.getRoot(), "broken.zip");
        // The first 200 bytes of a real zip make a truncated archive that unzip must reject, as it
        // must a missing file.
        Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(new File("stubs/romserver/files/t60u-pure.zip").toPath()), 200));
        assertFalse(ZipUtil.unzip(broken.getPath(), target.getPath() + File.separator));
        assertFalse(ZipUtil.unzip(folder.getRoot() + "/missing.zip", target.getPath() + File.separator));
    }

    @Test
    public void convertRoundTripsBeans() {
        GuideInfo guide = new GuideInfo();
        guide.title = "刷机";
        // Only title is set, and it survives toJson followed by fromJson.
        assertEquals("刷机", Convert.fromJson(Convert.toJson(guide), GuideInfo.class).title);
    }
}
