/*
 * Stand-in for OkServer's download record (com.lzy.okserver.download.DownloadInfo): one per URL.
 */
package com.lzy.okserver.download;

import com.lzy.okserver.listener.DownloadListener;

import okhttp3.Call;

public class DownloadInfo {
    private final String url;
    private final String targetPath;
    int state = DownloadManager.NONE;
    long totalLength;
    long downloadLength;
    DownloadListener listener;
    Call call;

    DownloadInfo(String url, String targetPath) {
        this.url = url;
        this.targetPath = targetPath;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public int getState() {
        return state;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }
}
