// Stand-in for PRDownloader (not served here): called when a download is paused (downloads here are never paused).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
