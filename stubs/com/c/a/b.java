/*
 * Stand-in for the analytics SDK, under the name the app calls (com.c.a.b): it sends nothing and
 * logs what it gets under the tag "Analytics".
 */
package com.c.a;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class b {
    private static final String TAG = "Analytics";

    /** An event with its id and values. */
    public static void a(Context context, String eventId, HashMap<String, String> values) {
        Log.i(TAG, "event " + eventId + " " + values);
    }

    /** A screen paused. */
    public static void a(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** A screen resumed. */
    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
