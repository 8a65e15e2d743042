// Stand-in for AndroidPdfViewer's PDFView (not served here; the served fork renders through pdfium
// native code built for Android only): a plain view that draws no pages. fromStream(..).onLoad(..)
// .load() reads the document on a background thread, keeps its bytes, counts its "/Type /Page"
// objects and then calls the load-complete listener on the main thread. Like the real viewer it
// calls nothing when the stream is missing or is not a PDF.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {
    private static final String TAG = "PDFView";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private byte[] documentBytes;
    private int pageCount = 0;
    private boolean loaded = false;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** The bytes of the last loaded document, or null. */
    public byte[] getDocumentBytes() {
        return documentBytes;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isLoaded() {
        return loaded;
    }

    static int countPages(byte[] bytes) {
        Matcher m = PAGE_OBJECT.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (m.find()) count++;
        return count;
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public void load() {
            final Handler main = new Handler(Looper.getMainLooper());
            Thread worker = new Thread(() -> {
                try {
                    if (stream == null) throw new IOException("no document stream");
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    try (InputStream in = stream) {
                        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    }
                    final byte[] bytes = out.toByteArray();
                    String head = new String(bytes, 0, Math.min(1024, bytes.length), StandardCharsets.ISO_8859_1);
                    if (!head.contains("%PDF-")) throw new IOException("not a PDF document");
                    final int pages = countPages(bytes);
                    main.post(() -> {
                        documentBytes = bytes;
                        pageCount = pages;
                        loaded = true;
                        if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pages);
                    });
                } catch (IOException e) {
                    Log.e(TAG, "load failed", e);
                }
            }, "PDFView-load");
            worker.setDaemon(true);
            worker.start();
        }
    }
}
