/*
 * Small path helpers: an existence check that accepts null, a delete, and a chmod run as a child
 * process.
 */
package com.garteza.tvshuajitool.util;

import java.io.File;

public class FileOps {
  private static final String TAG = FileOps.class.getSimpleName();

  public static boolean exists(String path) {
    return path != null && new File(path).exists();
  }

  public static boolean delete(String path) {
    File file = new File(path);
    if (file.exists()) {
      file.delete();
    }
    return false;
  }

  /**
   * Returns true only when chmod exits with 0; an exec failure leaves result at -1, and the
   * finally block destroys the process either way.
   */
  public static boolean chmod777(String path) {
    Process process = null;
    int result = -1;
    try {
      process = Runtime.getRuntime().exec(new String[]{"chmod", "777", path});
      result = process.waitFor();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (process != null) {
        process.destroy();
      }
    }
    return result == 0;
  }

  static char HEX_DIGITS[] = {
          '0', '1', '2', '3', '4',
          '5', '6', '7', '8', '9',
          'a', 'b', 'c', 'd', 'e', 'f'
  };

}
