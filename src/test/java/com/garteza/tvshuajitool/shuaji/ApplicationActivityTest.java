/*
 * Exercises ApplicationActivity, the contact form opened with RomId and IdUserChoice extras,
 * against the stub RomServer. Tests fill the EditTexts, press apply and answer the latest
 * AlertDialog. They then poll server.orders() until an order with their QQ number appears and
 * check both the typed fields and the device values the activity adds. Other tests cover a failing
 * HTTP client, an empty QQ, the type spinner, focus scaling and the reward prompt in monitor mode.
 */
package com.garteza.tvshuajitool.shuaji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garteza.tvshuajitool.GarteZaApplication;
import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.TvHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import romserver.RomServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ApplicationActivityTest {
    private RomServer server;
    private ApplicationActivity activity;

    @Before
    public void setUp() throws Exception {
        // Keeps the server so tests can read the orders it has received.
        server = TvHost.server();
        TvHost.konkaT60u("SN-APPLY");
        // These extras match what the list screen sends for a manual ROM; 104 comes back as the
        // order's romId.
        Intent intent = new Intent().putExtra("RomId", "KONKA_T60U").putExtra("IdUserChoice", "104");
        activity = Robolectric.buildActivity(ApplicationActivity.class, intent).setup().get();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void apply() {
        activity.findViewById(R.id.application_btn_apply).performClick();
    }

    private Map<String, String> awaitOrder(String qq) throws InterruptedException {
        // A one-element array lets the lambda store the match, because a lambda can only capture
        // effectively final locals.
        Map<String, String>[] found = new Map[1];
        TvHost.waitFor(() -> {
            // Every poll rescans all orders; if several share the QQ, the last one is kept.
            for (Map<String, String> order : server.orders()) {
                if (qq.equals(order.get("aplyQQ"))) {
                    found[0] = order;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void press(int button) {
        // Always answers the most recent dialog, so call it right after apply() has opened one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void filledFormIsConfirmedAndSentToTheServer() throws Exception {
        assertEquals("联系方式", ((TextView) activity.findViewById(R.id.main_app_tittle_tv)).getText().toString());
        fill(R.id.application_edit_company, "康佳");
        fill(R.id.application_edit_serial, "T60U");
        fill(R.id.application_edit_qq, "10001");
        fill(R.id.application_edit_other, "要纯净版");
        apply();
        // Apply only opens a confirmation; nothing is sent until the positive button is pressed.
        press(DialogInterface.BUTTON_POSITIVE);

        Map<String, String> order = awaitOrder("10001");
        assertEquals("康佳", order.get("aplyComp"));
        assertEquals("T60U", order.get("aplySeri"));
        // aplyType joins the selected type label and the RomId with a dash; aplyMone is 0 because
        // no reward was set.
        assertEquals("纯净ROM-KONKA_T60U", order.get("aplyType"));
        assertEquals("0", order.get("aplyMone"));
        assertEquals("要纯净版", order.get("aplyOthe"));
        assertEquals("104", order.get("romId"));
        // comp, mode and plat are never typed in; they come from the device set up in setUp.
        assertEquals("KONKA", order.get("comp"));
        assertEquals("T60U", order.get("mode"));
        assertEquals("MST6A638", order.get("plat"));
        // The toast follows the server reply, so it is waited for rather than asserted at once.
        TvHost.waitFor(() -> "申请已提交，请等待工作人员联系".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void orderThatCannotBeSentSaysSo() throws Exception {
        // Replaces the private OkHttpClient with one whose interceptor throws, so the send fails
        // with an IOException before it reaches the server.
        ReflectionHelpers.setField(activity, "httpClient", new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("no network");
        }).build());
        fill(R.id.application_edit_qq, "10004");
        apply();
        press(DialogInterface.BUTTON_POSITIVE);
        TvHost.waitFor(() -> "提交失败，请联系工作人员".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyQqIsRefusedWithAToast() throws Exception {
        // Counting orders first proves that the refused form posted nothing, not just that it
        // showed a toast.
        int orders = server.orders().size();
        apply();
        assertEquals("请输入QQ号码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(orders, server.orders().size());
    }

    @Test
    public void chosenRomTypeIsSent() throws Exception {
        ((Spinner) activity.findViewById(R.id.application_spn_type)).setSelection(2, false);
        // Drains the looper so the spinner's new selection is delivered before the form is read.
        TvHost.waitFor(() -> true);
        fill(R.id.application_edit_qq, "10002");
        apply();
        press(DialogInterface.BUTTON_POSITIVE);
        // Position 2 gives a different type label in aplyType.
        assertEquals("救砖ROM-KONKA_T60U", awaitOrder("10002").get("aplyType"));
    }

    @Test
    public void focusScalesEachFieldWithItsLabel() throws Exception {
        int[] fields = {R.id.application_spn_type, R.id.application_edit_company, R.id.application_edit_serial,
                R.id.application_edit_qq, R.id.application_edit_other};
        for (int id : fields) {
            View field = activity.findViewById(id);
            // The label is the second child of the field's parent; both must scale to 1.045 on
            // focus and back to 1 when focus moves to the apply button.
            View label = ((ViewGroup) field.getParent()).getChildAt(1);
            field.requestFocus();
            TvHost.waitFor(() -> field.getScaleX() == 1.045f && label.getScaleX() == 1.045f);
            activity.findViewById(R.id.application_btn_apply).requestFocus();
            TvHost.waitFor(() -> field.getScaleX() == 1f && label.getScaleY() == 1f);
        }
    }

    public static class MonitorApplication extends GarteZaApplication {
        @Override
        public boolean isMonitor() {
            return true;
        }
    }

    @Test
    @Config(application = MonitorApplication.class)
    public void zeroRewardInMonitorModeAsksForOne() throws Exception {
        // Monitor mode shows the reward layout.
        assertTrue(activity.findViewById(R.id.tv_txt_money_layout).isShown());
        fill(R.id.application_edit_qq, "10003");
        apply();
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        // With a zero reward, the first dialog's positive button offers to reset the amount, and
        // pressing it sends nothing.
        assertEquals("重设悬赏金额", reward.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The sleep and looper drain give a wrongly sent order time to arrive before the test
        // checks that none did.
        Thread.sleep(300);
        TvHost.waitFor(() -> true);
        assertTrue(server.orders().stream().noneMatch(order -> "10003".equals(order.get("aplyQQ"))));

        apply();
        // The negative button submits anyway, keeping the reward at 0.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", awaitOrder("10003").get("aplyMone"));
    }
}
