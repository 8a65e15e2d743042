// Stand-in for AndroidPdfViewer (not served here; the served fork renders through pdfium native
// code built for Android only): called once a document is loaded, with its page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
