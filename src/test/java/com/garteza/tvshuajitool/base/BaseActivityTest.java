/*
 * Exercises behaviour that BaseActivity gives every screen, with DeviceInfoActivity as the
 * concrete screen: the styled toast that suppresses a repeated text, and the analytics log written
 * for events and for pause and resume.
 */
package com.garteza.tvshuajitool.base;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.deviceinfo.DeviceInfoActivity;
import com.garteza.tvshuajitool.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BaseActivityTest {

    @Test
    public void toastIsStyledAtTheTopAndTheSameTextIsNotRepeated() {
        // ToastUtil keeps isShow in a static field, so it is reset to false before the first toast
        // is expected.
        ReflectionHelpers.setStaticField(ToastUtil.class, "isShow", false);
        BaseActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        activity.showToast("下载完成");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // The toast sits at the top centre, pushed down by the for_hdpi_600dp dimension; its text
        // uses the for_hdpi_20sp size and a light grey colour, and its background is checked by
        // the resource it was created from.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, toast.getGravity());
        assertEquals(activity.dimenToPixel(R.dimen.for_hdpi_600dp), toast.getYOffset());
        LinearLayout view = (LinearLayout) toast.getView();
        TextView message = (TextView) view.getChildAt(0);
        assertEquals(0xFFEDEDED, message.getCurrentTextColor());
        assertEquals(activity.dimenToPixel(R.dimen.for_hdpi_20sp), (int) message.getTextSize());
        assertEquals(R.mipmap.mian_toast_bg, shadowOf(view.getBackground()).getCreatedFromResId());

        // Showing the same text again adds no toast, but a different text does, taking the count
        // from 1 to 2.
        activity.showToast("下载完成");
        assertEquals(1, ShadowToast.shownToastCount());
        activity.showToast("解压失败");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void eventsPausesAndResumesReachTheAnalytics() {
        ActivityController<DeviceInfoActivity> controller = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        controller.get().reportEvent("ROM_CLICK", "Rom", "T60U");
        controller.pause().resume();
        // Each log message is joined with a trailing newline so that consecutive messages can be
        // matched in order.
        String logs = ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg + "\n").reduce("", String::concat);
        // The event's two fields may be logged in either order, so the pattern accepts both.
        assertTrue(logs, logs.matches("(?s).*event ROM_CLICK \\{(Item=Rom, Value=T60U|Value=T60U, Item=Rom)}.*"));
        // Requires the resume from startup and a pause directly followed by the resume from the
        // pause/resume cycle.
        assertTrue(logs, logs.contains("resume DeviceInfoActivity\n") && logs.contains("pause DeviceInfoActivity\nresume DeviceInfoActivity\n"));
    }
}
