// Stand-in for PRDownloader (not served here): called when a download is cancelled (downloads here are never cancelled).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
