// Stand-in for PRDownloader (not served here): one download. start() fetches the address on a
// background thread into dirPath/fileName and calls the listeners on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private int downloadId;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) {
        this.onStartOrResumeListener = l;
        return this;
    }

    /**
     * Stored but never called, since this stub cannot pause or cancel; PRDownloader calls these on
     * pause(id) and cancel(id).
     */
    public DownloadRequest setOnPauseListener(OnPauseListener l) {
        this.onPauseListener = l;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener l) {
        this.onCancelListener = l;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener l) {
        this.onProgressListener = l;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(final OnDownloadListener listener) {
        // Ids count up here; PRDownloader derives the id from url, dirPath and fileName.
        downloadId = NEXT_ID.getAndIncrement();
        Thread worker = new Thread(() -> run(listener), "PRDownloader-" + downloadId);
        worker.setDaemon(true);
        worker.start();
        return downloadId;
    }

    private void run(final OnDownloadListener listener) {
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
            // Timeouts are fixed at 20 seconds here; PRDownloader takes them from the request or
            // its config.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) {
                    String msg = ((HttpURLConnection) connection).getResponseMessage();
                    post(() -> listener.onError(new Error(true, false, code, msg)));
                    return;
                }
            }
            final long total = connection.getContentLengthLong();
            post(() -> {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            });
            File dir = new File(dirPath);
            if (!dir.exists()) dir.mkdirs();
            File target = new File(dir, fileName);
            long done = 0;
            // Writes straight into the target file; PRDownloader writes a temporary file and
            // renames it when done.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long current = done;
                    post(() -> {
                        if (onProgressListener != null) onProgressListener.onProgress(new Progress(current, total));
                    });
                }
            }
            post(listener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            post(() -> listener.onError(new Error(false, true, 0, e.toString())));
        } finally {
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
