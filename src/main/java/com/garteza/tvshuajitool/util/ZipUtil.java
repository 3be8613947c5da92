/*
 * Extracts a zip archive into a directory by streaming its entries through ZipInputStream. It
 * creates folders for directory entries and parent folders for files, and copies each file's bytes
 * through one shared buffer. Entries whose path contains a ".." segment are skipped. Any exception
 * stops extraction and yields false; files already written stay on disk.
 */
package com.garteza.tvshuajitool.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * 将压缩包解压到目标目录，成功返回 true，失败返回 false
     */
    public static boolean unzip(String zipFile, String desDirectory) {
        boolean result = false;
        // The streams are closed on every path, also when an entry fails.
        try (FileInputStream fis = new FileInputStream(zipFile);
             ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry zipEntry = null;
            // A 4 MiB buffer is reused for every entry and also sets the output buffer size.
            byte[] buffer = new byte[1024 * 1024 * 4];
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                TraceLog.log("UnZip" + "\t" + zipEntry);
                String entryName = zipEntry.getName();
                // 跳过会写到目标目录之外的条目
                if (("/" + entryName.replace('\\', '/') + "/").contains("/../")) {
                    continue;
                }
                // Plain concatenation, so desDirectory must end with a separator; for example,
                // "/out/" + "x/y.txt" gives "/out/x/y.txt".
                File realFile = new File(desDirectory + entryName);
                // A directory entry is made as a folder, so the entries under it can be written.
                if (zipEntry.isDirectory()) {
                    realFile.mkdirs();
                    continue;
                }
                File realFileParentFile = new File(realFile.getParent());
                if (!realFileParentFile.exists()) {
                    realFileParentFile.mkdirs();
                }
                // FileOutputStream replaces any existing file with the same name.
                try (FileOutputStream fos = new FileOutputStream(realFile);
                     BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {
                    int length;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so the outer loop moves on to the next entry.
                    while ((length = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, length);
                    }
                    bos.flush();
                }
            }
            // Reached only after every entry has been processed without an exception.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
