/*
 * MD5 helpers. verifyMd5 digests a file in 4 KB chunks and compares lowercase hex against an
 * expected string; md5Hex digests a string's bytes. bytesToHex builds hex by shifting and masking
 * nibbles, while toHexString maps each byte through byteToHex and the hexChars table; both produce
 * two lowercase digits per byte.
 */
package com.garteza.tvshuajitool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
  private static final String[] hexChars = {
          "0", "1", "2", "3", "4", "5",
          "6", "7", "8", "9", "a", "b",
          "c", "d", "e", "f"
  };

  private static String byteToHex(byte b) {
    // Moves a signed byte into 0..255 before splitting it; e.g. -1 becomes 255, giving d1 = 15 and
    // d2 = 15, so "ff".
    int n = b;
    if (n < 0) {
      n = 256 + n;
    }
    int d1 = n / 16;
    int d2 = n % 16;
    return hexChars[d1] + hexChars[d2];
  }

  public static String bytesToHex(byte[] bytes) {
    StringBuilder stringBuilder = new StringBuilder("");
    if (bytes == null || bytes.length <= 0) {
      return null;
    }
    for (int i = 0; i < bytes.length; i++) {
      stringBuilder.append(Integer.toHexString((bytes[i] >> 4) & 0xf));
      stringBuilder.append(Integer.toHexString((bytes[i] >> 0) & 0xf));
    }
    return stringBuilder.toString();
  }

  /**
   * Any failure, including a missing file or a null md5, leaves result false; both sides are
   * lowercased with the default locale.
   */
  public static boolean verifyMd5(String zipPath, String md5) {
    boolean result = false;
    // The stream is closed whether the check succeeds or fails.
    try (InputStream inputStream = new FileInputStream(zipPath)) {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      File file = new File(zipPath);
      byte cache[] = new byte[1024 * 4];
      long fileLen = file.length();
      int nRead = 0;
      long nCount = 0;
      while (nCount < fileLen && !Thread.interrupted()) {
        nRead = inputStream.read(cache);
        nCount += nRead;
        digest.update(cache, 0, nRead);
      }
      byte[] md5Bytes = digest.digest();
      if (bytesToHex(md5Bytes).toLowerCase().equals(md5.toLowerCase())) {
        result = true;
      }
    } catch (Exception e) {

    }
    return result;
  }

  /**
   * MD5算法,hex
   *
   * @param src 要被编码的字符串
   * @return md5 string
   */
  public static String md5Hex(String src, String charset) {
    String result = null;
    try {
      result = new String(src);
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // A null or empty charset uses the platform default encoding for getBytes. A null src leaves
      // result null. An unsupported charset throws after result already holds a copy of src, so
      // that copy is returned.
      if (charset == null || "".equals(charset)){

        result = toHexString(md5.digest((result.getBytes())));
      } else {
        result = toHexString(md5.digest((result.getBytes(charset))));
      }
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * byte数组转换成十六进制字符串,每个byte表示成2位16进制整数
   */
  private static String toHexString(byte[] b) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < b.length; i++) {
      buf.append(byteToHex(b[i]));
    }
    return buf.toString();
  }
}
