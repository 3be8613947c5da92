/*
 * Package queries and APK install launch built on PackageManager and an ACTION_VIEW intent. The
 * version getters call isAppInstalled first, so a missing package returns null or -1 before their
 * own lookup runs. installApk widens the file's read permission and then starts the installer
 * activity.
 */
package com.garteza.tvshuajitool.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class AppUtil {

  /**
   * A null name returns false without a lookup; NameNotFoundException is logged and also gives
   * false.
   */
  public static boolean isAppInstalled(Context context, String packageName) {
    boolean installed = false;
    if (packageName != null) {
      try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        if (packageInfo != null) {
          installed = true;
        }
      } catch (PackageManager.NameNotFoundException e) {
        TraceLog.logWithTag("AppUtil", "app not installed : " + packageName);
      }
    }
    return installed;
  }

  public static String getAppVersionName(Context context, String packageName) {
    if (context != null) {
      if (packageName != null && packageName.length() > 0) {
        if (isAppInstalled(context, packageName)) {
          try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns -1 for a null context, a null or empty name, a missing package or a failed lookup.
   */
  public static int getAppVersionCode(Context context, String packageName) {
    if (context != null) {
      if (packageName != null && packageName.length() > 0) {
        if (isAppInstalled(context, packageName)) {
          try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return -1;
  }

  /**
   * setReadable(true, false) grants read permission to all users, not only the owner; its boolean
   * result is ignored.
   */
  public static void installApk(Context context, String path) {
    new File(path).setReadable(true, false);
    startInstall(context, path);
  }

  private static void startInstall(Context context, String path) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // NEW_TASK is needed because startActivity is called on a plain Context; if the start fails,
    // the failure is only logged.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    try {
      context.startActivity(intent);
    } catch (Exception e) {
      TraceLog.log("不能完成安装过程");
    }
  }
}
