/*
 * Runs ShuajiActivity, the ROM list and flash screen, on the stub server. Tiles are found and
 * clicked by their shown text, and the download panel's single button, update_dialog_bt, is both
 * the state readout and the action. A free ROM is downloaded, its zip checked, unpacked onto a
 * mounted USB drive and its image checked, after which a press reboots. Tests spoil the zip or the
 * image, pause the download or leave out the drive to reach the retry labels. Other tiles show a
 * share-link QR code or open the application form.
 */
package com.garteza.tvshuajitool.shuaji;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.TvHost;
import com.lzy.okserver.download.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ShuajiActivityTest {
    /**
     * Url of the free ROM, used to look up its DownloadInfo.
     */
    static final String PURE_URL = "https://api.romhub.example/files/t60u-pure.zip";
    private ActivityController<ShuajiActivity> controller;
    private ShuajiActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        TvHost.server();
        TvHost.konkaT60u("SN-FLASH");
    }

    private void start() throws InterruptedException {
        controller = Robolectric.buildActivity(ShuajiActivity.class).setup();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        // The list arrives asynchronously; waiting for either the free ROM's tile or the no-ROM
        // text covers both outcomes.
        TvHost.waitFor(() -> TvHost.shownTexts(root).contains("T60U 纯净ROM") || shown(R.id.shuaji_no_rom));
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Condition for waitFor that becomes true once the panel button shows this text.
     */
    private BooleanSupplier button(String text) {
        return () -> text.equals(text(R.id.update_dialog_bt));
    }

    private void press() {
        activity.findViewById(R.id.update_dialog_bt).performClick();
    }

    @Test
    public void freeRomIsDownloadedCheckedUnpackedAndFlashed() throws Exception {
        File usb = TvHost.mountUsb();
        start();
        // Index 3 of the shown texts is the free ROM's description, which fixes the order in which
        // tile texts are laid out.
        assertEquals("去广告，精简预装应用", TvHost.shownTexts(root).get(3));
        TvHost.click(root, "T60U 纯净ROM");
        assertTrue(shown(R.id.update_download_layout));
        assertEquals("T60U 纯净ROM", text(R.id.download_tittle_tv));
        // The button reaches this label only after the zip has been checked and unpacked, which
        // leaves MstarUpgrade.bin on the drive.
        TvHost.waitFor(button("一键升级"));
        assertEquals("校验完成", text(R.id.progressbar_tips_tv));
        assertTrue(new File(usb, "MstarUpgrade.bin").isFile());

        press();
        // The final press asks PowerManager to reboot, which the shadow counts.
        assertEquals(1, shadowOf(activity.getSystemService(PowerManager.class)).getTimesRebooted());
    }

    @Test
    public void withoutUsbDriveTheUnpackWaitsForOne() throws Exception {
        start();
        TvHost.click(root, "T60U 纯净ROM");
        // Without a drive the flow stops at the unpack-again label; a press after mounting unpacks
        // again.
        TvHost.waitFor(button("重新解压"));
        assertEquals("没有外接U盘", text(R.id.progressbar_tips_tv));

        File usb = TvHost.mountUsb();
        press();
        TvHost.waitFor(button("一键升级"));
        assertTrue(new File(usb, "MstarUpgrade.bin").isFile());
    }

    @Test
    public void zipFailingItsChecksumIsDeletedAndDownloadedAgain() throws Exception {
        TvHost.mountUsb();
        start();
        File zip = new File(activity.getFilesDir(), "t60u-pure.zip");
        // Size of the served zip, so the loop can tell when the downloaded file is whole.
        long size = new File("stubs/romserver/files/t60u-pure.zip").length();
        TvHost.click(root, "T60U 纯净ROM");
        // The download writes the zip on its own thread; the main looper is not run until the
        // zip is whole, so it is spoiled before the app checks it.
        long deadline = System.currentTimeMillis() + 10000;
        while (zip.length() < size && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Waits 200 ms more before appending one byte, which makes the zip fail its checksum.
        Thread.sleep(200);
        try (FileOutputStream out = new FileOutputStream(zip, true)) {
            out.write(1);
        }
        TvHost.waitFor(button("重试"));
        // The spoiled zip is deleted, so the retry press downloads it from scratch.
        TvHost.waitFor(() -> !zip.exists());

        press();
        TvHost.waitFor(button("一键升级"));
    }

    @Test
    public void downloadPausesAndContinues() throws Exception {
        TvHost.mountUsb();
        start();
        TvHost.click(root, "T60U 纯净ROM");
        assertEquals("取消", text(R.id.update_dialog_bt));
        // One press pauses the download and changes the label; after 300 ms and a looper drain it
        // must still read the same, with state 3.
        press();
        assertEquals("继续", text(R.id.update_dialog_bt));
        Thread.sleep(300);
        TvHost.waitFor(() -> true);
        assertEquals("继续", text(R.id.update_dialog_bt));
        assertEquals(3, DownloadService.getDownloadManager().getDownloadInfo(PURE_URL).getState());

        // A second press continues the download, and the flow still ends at the upgrade label.
        press();
        assertEquals("取消", text(R.id.update_dialog_bt));
        TvHost.waitFor(button("一键升级"));

        // Coming back to the screen keeps the upgrade ready: the check does not start again.
        controller.pause().resume();
        assertEquals("一键升级", text(R.id.update_dialog_bt));
    }

    @Test
    public void imageFailingItsChecksumIsDeletedAndUnpackedAgain() throws Exception {
        File usb = TvHost.mountUsb();
        File image = new File(usb, "MstarUpgrade.bin");
        // Plants an image that cannot match the checksum; it must be deleted, and the button then
        // offers to unpack again.
        Files.write(image.toPath(), "an older image".getBytes());
        start();
        TvHost.click(root, "T60U 纯净ROM");
        TvHost.waitFor(button("重新解压"));
        assertFalse(image.exists());

        press();
        TvHost.waitFor(button("一键升级"));
        // After unpacking, the image is the real one, much longer than the planted text.
        assertTrue(image.length() > 1000);
    }

    @Test
    public void romOnShareLinkShowsItsQrCodeAndExtractCode() throws Exception {
        start();
        // This ROM is only on a share link: its tile shows a QR code and extract code and
        // downloads nothing.
        TvHost.click(root, "T60U 救砖ROM");
        assertTrue(shown(R.id.shuji_lly_qrcode));
        assertEquals("请用手机扫描下边二维码，下载对应ROM", text(R.id.shuaji_tittle));
        assertEquals("提取密码：k8m2", text(R.id.shuji_txt_qrcode_password));
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.shuji_img_qrcode)).getDrawable();
        assertEquals(640, qr.getBitmap().getWidth());
        assertEquals(640, qr.getBitmap().getHeight());
        assertEquals(null, DownloadService.getDownloadManager().getDownloadInfo("https://pan.example/s/1T60uRescue"));
    }

    @Test
    public void tvWithoutRomShowsTheNoRomText() throws Exception {
        // Both an unknown model and a known model whose ROM list fails end on the no-ROM text; in
        // the first case the title stays hidden.
        TvHost.tv("Sony", "Sony", "BRAVIA-X90", "bravia", "SN-NONE");
        start();
        assertTrue(shown(R.id.shuaji_no_rom));
        assertFalse(shown(R.id.shuaji_tittle));

        // K43 is known, but the ROM list for it fails.
        TvHost.tv("Haier", "Haier", "K43", "k43", "SN-NONE");
        start();
        assertTrue(shown(R.id.shuaji_no_rom));
    }

    @Test
    public void applyButtonAndManualRomOpenTheApplicationForm() throws Exception {
        start();
        // The manual ROM opens the form with its RomId and choice id, while the apply button sends
        // -1 and finishes the list screen.
        TvHost.click(root, "T60U 定制ROM");
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplicationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("KONKA_T60U", form.getStringExtra("RomId"));
        assertEquals("104", form.getStringExtra("IdUserChoice"));

        ((Button) activity.findViewById(R.id.shuaji_btn_apply)).performClick();
        form = shadowOf(activity).getNextStartedActivity();
        assertEquals("-1", form.getStringExtra("IdUserChoice"));
        assertTrue(activity.isFinishing());
    }
}
