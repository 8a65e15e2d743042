// Stand-in for PRDownloader (not served here): progress callback of a download, called on the main thread.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
