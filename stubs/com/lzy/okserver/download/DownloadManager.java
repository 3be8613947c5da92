/*
 * Stand-in for OkServer's download manager (com.lzy.okserver.download.DownloadManager): real
 * downloads through OkHttp 3 into the target folder, one record per URL for the life of the
 * process. The transfer runs on its own thread; state changes and the listener's calls happen on
 * the main looper, so a pause there stops every later report of that transfer.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class DownloadManager {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private final Map<String, DownloadInfo> tasks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String targetFolder;

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public DownloadInfo getDownloadInfo(String url) {
        return tasks.get(url);
    }

    public List<DownloadInfo> getAllTask() {
        return new ArrayList<>(tasks.values());
    }

    /**
     * Starts the transfer of the URL into the target folder, from the start, also when the URL has
     * a record already.
     */
    public void addTask(String url, BaseRequest request, DownloadListener listener) {
        DownloadInfo info = tasks.get(url);
        if (info == null) {
            List<String> segments = HttpUrl.get(url).pathSegments();
            info = new DownloadInfo(url, targetFolder + segments.get(segments.size() - 1));
            tasks.put(url, info);
        }
        info.setListener(listener);
        if (info.call != null) {
            info.call.cancel();
        }
        info.call = request.getCall();
        info.state = WAITING;
        info.downloadLength = 0;
        info.totalLength = 0;
        final DownloadInfo task = info;
        final Call call = info.call;
        new Thread(() -> transfer(task, call)).start();
    }

    public void pauseTask(String url) {
        DownloadInfo info = tasks.get(url);
        if (info != null && (info.state == WAITING || info.state == DOWNLOADING)) {
            info.state = PAUSE;
            info.call.cancel();
        }
    }

    private void transfer(DownloadInfo info, Call call) {
        long done = 0;
        long total = 0;
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            total = response.body().contentLength();
            File file = new File(info.getTargetPath());
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    report(info, call, DOWNLOADING, done, total, null);
                }
            }
            report(info, call, FINISH, done, Math.max(total, done), null);
        } catch (IOException e) {
            report(info, call, ERROR, done, total, e);
        }
    }

    private void report(final DownloadInfo info, final Call call, final int state, final long done, final long total, final Exception error) {
        mainHandler.post(() -> {
            if (info.call != call || info.state == PAUSE) {
                return;
            }
            info.state = state;
            info.downloadLength = done;
            info.totalLength = Math.max(total, 0);
            DownloadListener listener = info.listener;
            if (listener == null) {
                return;
            }
            if (state == FINISH) {
                // The finished state is a last progress report too, then onFinish follows.
                listener.onProgress(info);
                listener.onFinish(info);
            } else if (state == ERROR) {
                listener.onError(info, error.getMessage(), error);
            } else {
                listener.onProgress(info);
            }
        });
    }
}
