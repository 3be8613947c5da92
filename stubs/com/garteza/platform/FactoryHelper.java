/*
 * Stand-in for the TV vendor's factory API (com.garteza.platform.FactoryHelper), a device that
 * can't be had here: it accepts the request to upgrade from the USB drive at the next boot.
 */
package com.garteza.platform;

import android.content.Context;
import android.util.Log;

public class FactoryHelper {

    private FactoryHelper() {
    }

    public static FactoryHelper getInstance(Context context) {
        return new FactoryHelper();
    }

    public boolean upgradeSystemByUsb() {
        Log.i("FactoryHelper", "USB upgrade requested for the next boot");
        return true;
    }
}
