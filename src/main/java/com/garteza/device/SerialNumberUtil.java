/*
 * Reads the TV's serial number straight from the ro.serialno system property, with an empty string
 * as the fallback when the property is unset.
 */
package com.garteza.device;

import android.content.Context;
import android.os.SystemProperties;

public class SerialNumberUtil {

    /**
     * The TV's serial number from the system property ro.serialno, "" when unknown.
     */
    public static String readSerialNumber(Context context) {
        return SystemProperties.get("ro.serialno", "");
    }
}
