/*
 * Shared activity base. onCreate stores the application context in context, which showToast and
 * dimenToPixel then use, so those helpers work only after super.onCreate has run. reportEvent
 * wraps item and value in a two-key map before passing it to com.c.a.b, and onPause and onResume
 * each pass the activity to a call on that same class.
 */
package com.garteza.tvshuajitool.base;

import android.content.Context;
import android.os.Bundle;

import com.garteza.base.BaseTvActivity;
import com.garteza.tvshuajitool.config.DeviceConfig;
import com.garteza.tvshuajitool.util.ToastUtil;

import java.util.HashMap;

public class BaseActivity extends BaseTvActivity {
    protected Context context;

    /**
     * Keys are fixed as Item and Value; a null value is stored as null, which HashMap accepts.
     */
    private HashMap<String, String> buildParams(String item, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Item", item);
        params.put("Value", value);
        return params;
    }

    /****
     * 显示一个Toast
     * @param text
     */
    public void showToast(String text) {
        ToastUtil.showToast(context, text);
    }

    /****
     * 上报使用
     * @param eventId
     */
    public void reportEvent(String eventId, String item, String value) {
        com.c.a.b.a(this, eventId, buildParams(item, value));
    }

    /****
     * 转换dimen中定义的尺寸成像素
     * @param dimenId
     * @return
     */
    public int dimenToPixel(int dimenId) {
        return DeviceConfig.dimenToPixel(context, dimenId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.c.a.b.a(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        com.c.a.b.b(this);

    }
}
