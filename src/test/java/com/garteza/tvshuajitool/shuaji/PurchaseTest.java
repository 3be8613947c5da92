/*
 * Covers buying a priced ROM. Clicking its tile in ShuajiActivity starts PayActivity for a result,
 * delivers the ROM at once if the serial already paid, or opens the application form when pay mode
 * is off. PayActivity shows a QR code for PAY_URL, polls the server for PAY_TRADE_NO and finishes
 * with a pay_result of success, cancel or fail. The test hands that result back with
 * receiveResult, after which a paid ROM starts downloading FACTORY_URL. Purchases follow the
 * serial, so each test uses its own.
 */
package com.garteza.tvshuajitool.shuaji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.garteza.tvshuajitool.GarteZaApplication;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import romserver.RomServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PurchaseTest {
    /**
     * Download url of the priced ROM; a DownloadInfo for it shows that delivery started.
     */
    static final String FACTORY_URL = "https://api.romhub.example/files/t60u-factory.zip";
    private RomServer server;
    private ShuajiActivity shuaji;

    @Before
    public void setUp() throws Exception {
        server = TvHost.server();
    }

    /** Starts the flash screen on a TV with this serial and clicks the priced ROM's tile. */
    private void clickPricedRom(String serial) throws InterruptedException {
        TvHost.konkaT60u(serial);
        shuaji = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
        View root = shuaji.getWindow().getDecorView();
        // The tile appears only after the ROM list reply, so the test waits for its title before
        // clicking.
        TvHost.waitFor(() -> TvHost.shownTexts(root).contains("T60U 出厂ROM"));
        TvHost.click(root, "T60U 出厂ROM");
    }

    private ShadowActivity.IntentForResult awaitPayScreen() throws InterruptedException {
        // The pay screen is started after a server round trip, so the test peeks until it exists
        // and only then takes it off the queue.
        TvHost.waitFor(() -> shadowOf(shuaji).peekNextStartedActivityForResult() != null);
        return shadowOf(shuaji).getNextStartedActivityForResult();
    }

    private String payResult(Activity pay) {
        return shadowOf(pay).getResultIntent().getStringExtra("pay_result");
    }

    @Test
    public void unpaidRomIsBoughtThroughThePayQrCodeAndThenDownloaded() throws Exception {
        clickPricedRom("SN-BUY-1");
        ShadowActivity.IntentForResult started = awaitPayScreen();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        String tradeNo = started.intent.getStringExtra("PAY_TRADE_NO");
        // The payment url carries the trade number the server issued.
        assertTrue(started.intent.getStringExtra("PAY_URL").contains(tradeNo));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) pay.findViewById(R.id.img_pay_url)).getDrawable();
        // The QR code is drawn as a 640-pixel-wide bitmap.
        assertEquals(640, qr.getBitmap().getWidth());
        // Three rounds of a 100 ms sleep plus a looper drain let several polls see the trade still
        // unpaid.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            TvHost.waitFor(() -> true);
        }
        assertFalse("still polling while unpaid", pay.isFinishing());

        // The next poll sees the paid trade, and the screen finishes with RESULT_OK.
        server.markPaid(tradeNo);
        TvHost.waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("success", payResult(pay));

        // Robolectric does not deliver the result on its own, so the pay screen's result intent is
        // handed to ShuajiActivity here.
        shadowOf(shuaji).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        assertTrue(shuaji.findViewById(R.id.update_download_layout).isShown());
        assertTrue(DownloadService.getDownloadManager().getDownloadInfo(FACTORY_URL) != null);
    }

    @Test
    public void backCancelsAndAnUnknownTradeFails() throws Exception {
        clickPricedRom("SN-BUY-2");
        ShadowActivity.IntentForResult started = awaitPayScreen();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        pay.onBackPressed();
        assertEquals("cancel", payResult(pay));
        // RESULT_OK is passed together with the cancel extra, so this shows that the download
        // depends on pay_result and not on the result code.
        shadowOf(shuaji).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        assertNull(DownloadService.getDownloadManager().getDownloadInfo(FACTORY_URL));

        // A trade number the server does not know makes the screen finish with fail.
        Intent unknown = new Intent().putExtra("PAY_URL", "https://api.service.example/pay").putExtra("PAY_TRADE_NO", "NO-SUCH-TRADE");
        PayActivity failing = Robolectric.buildActivity(PayActivity.class, unknown).setup().get();
        TvHost.waitFor(failing::isFinishing);
        assertEquals("fail", payResult(failing));
    }

    @Test
    public void payScreenThatIsGoneStopsPolling() throws Exception {
        clickPricedRom("SN-BUY-4");
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, awaitPayScreen().intent).setup();
        PayActivity pay = controller.get();
        // The handler is kept so its queue can still be checked after the activity is destroyed.
        Handler handler = ReflectionHelpers.getField(pay, "handler");
        // Gone, recreated or left, while a status request is in flight.
        controller.pause().stop().destroy();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            TvHost.waitFor(() -> true);
            // After destroy, no poll may be queued again, even when a request that was in flight
            // completes.
            assertFalse(handler.hasCallbacks(pay.pollStatusTask));
        }
    }

    @Test
    public void romPaidBeforeIsDeliveredAtOnce() throws Exception {
        clickPricedRom("SN-PAID");
        // Only marks the trade as paid; this first pay screen is never built.
        server.markPaid(awaitPayScreen().intent.getStringExtra("PAY_TRADE_NO"));

        // A second click with the same serial finds the paid trade, so the download starts without
        // a pay screen.
        clickPricedRom("SN-PAID");
        TvHost.waitFor(() -> DownloadService.getDownloadManager().getDownloadInfo(FACTORY_URL) != null);
        assertNull(shadowOf(shuaji).peekNextStartedActivityForResult());
        assertTrue(shuaji.findViewById(R.id.update_download_layout).isShown());
    }

    public static class PayOffApplication extends GarteZaApplication {
        @Override
        public boolean isPayEnabled() {
            return false;
        }
    }

    @Test
    @Config(application = PayOffApplication.class)
    public void withPayModeOffThePricedRomOpensTheApplicationForm() throws Exception {
        clickPricedRom("SN-BUY-3");
        Intent form = shadowOf(shuaji).getNextStartedActivity();
        assertEquals(ApplicationActivity.class.getName(), form.getComponent().getClassName());
        // The priced ROM's choice id goes to the form instead of to a payment.
        assertEquals("103", form.getStringExtra("IdUserChoice"));
    }
}
