// Stand-in for PRDownloader (not served here): result callback of a download, called on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
