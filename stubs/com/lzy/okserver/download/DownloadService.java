/*
 * Stand-in for OkServer's download service (com.lzy.okserver.download.DownloadService): hands out
 * the process's one DownloadManager.
 */
package com.lzy.okserver.download;

public class DownloadService {
    private static DownloadManager manager;

    public static synchronized DownloadManager getDownloadManager() {
        if (manager == null) {
            manager = new DownloadManager();
        }
        return manager;
    }
}
