/*
 * Reads a dimension resource in pixels and truncates it toward zero; for example, 20.7 becomes 20.
 */
package com.garteza.tvshuajitool.util;

import android.content.Context;

public class DimenUtil {

    public static int getDimensionPx(Context context, int id) {
        return (int) context.getResources().getDimension(id);
    }
}
