/*
 * Shows long-duration toasts restyled with a custom background, light grey centered text and a
 * fixed minimum size, placed horizontally centered near the top at an offset taken from a
 * dimension resource. showToast skips a message equal to the last one while the showing flag is
 * set. The flag is set when a toast is shown and is cleared 3 seconds later. All state is static
 * and shared by every caller.
 */
package com.garteza.tvshuajitool.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garteza.tvshuajitool.R;

@SuppressLint("ShowToast")
public class ToastUtil {
    /**
     * True from the moment a toast is shown until the delayed runnable clears it.
     */
    private static boolean isShow = false;
    /**
     * The text of the most recent shown toast, compared by equals; starts empty.
     */
    private static String lastString = "";

    private static void showMyToast(Context context, Toast toast) {
        int height = DimenUtil.getDimensionPx(context, R.dimen.for_hdpi_600dp);
        // 显示在窗口顶部
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, height);

        // Relies on the toast's view being a LinearLayout whose first child is the message
        // TextView.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        linearLayout.setBackgroundResource(R.mipmap.mian_toast_bg);
        TextView messageTextView = (TextView) linearLayout.getChildAt(0);
        // COMPLEX_UNIT_PX is used because getDimensionPx has already converted the size to pixels.
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimensionPx(context, R.dimen.for_hdpi_20sp));
        messageTextView.setTextColor(0xFFEDEDED);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setMinHeight(DimenUtil.getDimensionPx(context, R.dimen.for_hdpi_45dp));
        messageTextView.setMinWidth(DimenUtil.getDimensionPx(context, R.dimen.for_hdpi_320dp));
        messageTextView.setPadding(
                DimenUtil.getDimensionPx(context, R.dimen.for_hdpi_10dp),
                0,
                DimenUtil.getDimensionPx(context, R.dimen.for_hdpi_10dp),
                0
        );
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        toast.show();
        isShow = true;
        // The 3000 ms delay is a fixed value posted on the view, separate from the toast's own
        // LENGTH_LONG display time.
        linearLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                isShow = false;
            }

        }, 3000);
    }

    /**
     * 同一条消息正在显示时不再重复弹出
     */
    public static void showToast(Context context, String message) {
        // Example: "A" at 0 s is shown; "A" again at 1 s is skipped; "B" at 1 s is shown; "A" at 4
        // s is shown because the flag has been cleared.
        if (!isShow || !lastString.equals(message)) {
            lastString = message;
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            showMyToast(context, toast);
        } else {
            TraceLog.log("已经显示，不需要再显示");
        }
    }
}
