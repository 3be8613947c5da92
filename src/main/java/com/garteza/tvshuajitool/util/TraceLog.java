/*
 * Writes debug log lines that carry the caller's source file, method and line number. logWithTag
 * walks the current thread's stack to find the first frame outside this logger. It builds a line
 * such as " Foo.java bar() 42 Msg[text]", optionally wraps each part in ANSI color escape codes,
 * and sends it to Log.d. log() uses the default tag, and the enabled flag stops all output.
 */
package com.garteza.tvshuajitool.util;

import android.util.Log;

public class TraceLog {

    /**
     * 总开关
     */
    private static boolean enabled = true;
    /**
     * When true, each part is preceded by an ESC-based ANSI color sequence and the line ends with
     * a reset, so a plain viewer shows these codes as raw text.
     */
    private static boolean colored = true;
    private static String tag = "GarteZaTool";

    public static void log(Object c) {
        logWithTag(tag, c);
    }

    public static void logWithTag(String tag, Object c) {
        if (enabled) {
            // Fetched fresh on every call, so each log line pays for a full stack capture.
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            StackTraceElement target = null;
            String fileName;
            String methodName;
            for (int i = 0, length = traces.length; i < length; i++) {
                fileName = traces[i].getFileName();
                methodName = traces[i].getMethodName();
                // The first two frames are always skipped. After that, frames of this logger, from
                // a file named Log.java or of a method named d are passed over, and the first
                // remaining frame becomes the reported caller.
                if (i < 2) {
                    continue;
                }
                if (TraceLog.class.getName().equals(traces[i].getClassName())) {
                } else if ("Log.java".equalsIgnoreCase(fileName)) {
                } else if ("d".equalsIgnoreCase(methodName)) {
                } else {
                    target = traces[i];
                    break;
                }
            }
            // If every frame was skipped, nothing is logged.
            if (target != null) {
                final StringBuilder sb = new StringBuilder();
                if (colored) {
                    // Char 27 is ESC, and "[0;36m" selects cyan. The parts that follow use green,
                    // red and bold blue, and "[0m" resets the color.
                    sb.append((char) 27).append("[0;36m");
                }
                sb.append(" ").append(target.getFileName());
                if (colored) {
                    sb.append((char) 27).append("[0;32m");
                }
                sb.append(" ").append(target.getMethodName()).append("()");
                if (colored) {
                    sb.append((char) 27).append("[0;31m");
                }
                sb.append(" ").append(target.getLineNumber());
                if (colored) {
                    sb.append((char) 27).append("[1;34m");
                }
                sb.append(" Msg[");
                if (colored) {
                    sb.append((char) 27).append("[0m");
                }
                // A null message throws NullPointerException here.
                sb.append(c.toString());
                if (colored) {
                    sb.append((char) 27).append("[1;34m");
                }
                sb.append("]");
                if (colored) {
                    sb.append((char) 27).append("[0m");
                }
                // The tag parameter shadows the field, so the caller's tag is used.
                Log.d(tag, sb.toString());
            }
        }
    }
}
