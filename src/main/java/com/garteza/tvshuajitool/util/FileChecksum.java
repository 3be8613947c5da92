/*
 * Checks a file against an expected MD5 hex string by feeding it through MessageDigest in 4 KB
 * chunks and comparing the hex forms in lowercase. bytesToHex writes two hex digits per byte, high
 * nibble first.
 */
package com.garteza.tvshuajitool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class FileChecksum {

  public static String bytesToHex(byte[] bytes) {
    StringBuilder stringBuilder = new StringBuilder("");
    if (bytes == null || bytes.length <= 0) {
      return null;
    }
    for (int i = 0; i < bytes.length; i++) {
      // The mask after each shift keeps the nibble in 0..15 even for negative bytes; e.g. 0xAB
      // gives 'a' then 'b'.
      stringBuilder.append(Integer.toHexString((bytes[i] >> 4) & 0xf));
      stringBuilder.append(Integer.toHexString((bytes[i] >> 0) & 0xf));
    }
    return stringBuilder.toString();
  }

  public static boolean checkMd5(String filePath, String md5) {
    boolean result = false;
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      File file = new File(filePath);
      InputStream inputStream = new FileInputStream(file);
      byte cache[] = new byte[1024 * 4];
      long fileLen = file.length();
      int nRead = 0;
      long nCount = 0;
      // Stops once the bytes read reach the length measured at the start, or early on interrupt;
      // Thread.interrupted() also clears the interrupt flag.
      while (nCount < fileLen && !Thread.interrupted()) {
        nRead = inputStream.read(cache);
        nCount += nRead;
        digest.update(cache, 0, nRead);
      }
      inputStream.close();
      byte[] md5Bytes = digest.digest();
      // Any exception on the way, including a null md5 or a missing file, leaves result false.
      if (bytesToHex(md5Bytes).toLowerCase(Locale.getDefault()).equals(md5.toLowerCase(Locale.getDefault()))) {
        result = true;
      }
    } catch (Exception e) {

    }
    return result;
  }

}
