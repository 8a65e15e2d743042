/*
 * Shows a PDF fetched over HTTP from the intent extra "pdfPath" and lets the user save the same
 * URL to a folder on the device. The screen also shows the "title" extra, and screen capture is
 * blocked. onCreate wires the views, then starts RetrievePdfStream, which opens the connection on
 * a worker thread and hands the stream to the PDFView. The download icon first asks for storage
 * permissions through Dexter and then downloads with PRDownloader behind a progress dialog. The
 * filename field holds the URL that both the viewing path and the download path read.
 */
package com.elnoria.multiinstitute.viewer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elnoria.multiinstitute.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PDFWebviewActivity extends AppCompatActivity {

    PDFView pdfView;
    private LottieAnimationView progressbar;
    private String filename = "";
    private ImageView imgDownload, imgBack;
    TextView txtSubjectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings, so the shown
        // document cannot be captured that way.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_pdfwebview);

        PRDownloader.initialize(getApplicationContext());
        // This config turns on PRDownloader's database, which the library uses to keep track of
        // download state.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);

        txtSubjectName = findViewById(com.classpresso.R.id.txtSubjectName);
        pdfView = findViewById(R.id.pdfView);
        imgDownload = findViewById(R.id.imgDownload);
        imgBack = findViewById(com.classpresso.R.id.imgBack);
        progressbar = findViewById(com.classpresso.R.id.progress);
        // Though named filename, this value is used as a URL both for streaming and for
        // downloading. It must not be null, because new File below throws NullPointerException on
        // a null path.
        filename = getIntent().getStringExtra("pdfPath");
        txtSubjectName.setText(getIntent().getStringExtra("title"));
        File f = new File(filename);
        try {
            // The catch covers only exceptions thrown while starting the task; failures of the
            // HTTP request are handled inside the task itself.
            new RetrievePdfStream().execute(new String[]{filename});
        } catch (Exception e) {
            Toast.makeText(PDFWebviewActivity.this, "Failed to load Url :" + e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The download runs only when both storage permissions are granted; otherwise the listener
        // does nothing visible.
        imgDownload.setOnClickListener(view -> Dexter.withContext(PDFWebviewActivity.this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {

                            final String path;
                            // On API 30 (R) and above the folder sits under the public Downloads
                            // directory; below that it sits under the external storage root. Both
                            // use the same subfolder.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Notebay/Document";
                            } else {
                                path = Environment.getExternalStorageDirectory().toString() + "/Notebay/Document";
                            }
                            try {

                                String[] split = filename.split("/");
                                String savedName = split[split.length - 1];
                                File file = new File(path + "/" + savedName);
                                // The dialog can't be cancelled by the user, so it stays until
                                // onDownloadComplete or onError dismisses it.
                                final ProgressDialog progressDialog = new ProgressDialog(PDFWebviewActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("File downloading ...");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setProgress(0);
                                progressDialog.setMax(100);

                                // PRDownloader takes the source URL, the target directory and the
                                // file name, and the listeners below report back on the download.
                                PRDownloader.download(filename, path + "/", savedName)

                                        .build()
                                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                            @Override
                                            public void onStartOrResume() {
                                                // The dialog first appears only when the download
                                                // actually starts or resumes, not when it is queued.
                                                progressDialog.show();
                                                progressDialog.setIndeterminate(false);
                                            }
                                        })
                                        .setOnPauseListener(new OnPauseListener() {
                                            @Override
                                            public void onPause() {


                                            }
                                        })
                                        .setOnCancelListener(new OnCancelListener() {
                                            @Override
                                            public void onCancel() {


                                            }
                                        })
                                        .setOnProgressListener(new OnProgressListener() {
                                            @Override
                                            public void onProgress(com.downloader.Progress progress) {
                                                // The percentage is computed with long integer
                                                // arithmetic, multiplying before dividing so
                                                // precision isn't lost; e.g. 512000 of 2048000 bytes
                                                // gives 51200000 / 2048000 = 25.
                                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                                // Displaying percentage
                                                progressDialog.setProgress((int) progressPercent);
                                            }
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {

                                                // The path is rebuilt from the same directory and
                                                // name passed to download, so the dialog shows where
                                                // the file was written.
                                                String savedFile;
                                                savedFile =
                                                        path + "/" + savedName;

                                                progressDialog.dismiss();

                                                AlertDialog.Builder dialog = new AlertDialog.Builder(PDFWebviewActivity.this);
                                                dialog.setTitle("Download Successfully.");
                                                dialog.setMessage("Path is :" + savedFile);
                                                dialog.setPositiveButton(android.R.string.ok, (dialog1, arg) -> dialog1.dismiss());
                                                dialog.show();
                                                Log.e("Alex-", "MY_FILE=>  " + savedFile);
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                // On failure the error is only logged; the dialog
                                                // closes without any message to the user.
                                                Log.e("sam", error.toString());
                                                progressDialog.dismiss();
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        multiplePermissionsReport.isAnyPermissionPermanentlyDenied();
                    }

                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // The request goes on straight away, without showing the user any
                        // explanation first.
                        permissionToken.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
                    public void onError(DexterError dexterError) {
                        // Errors from Dexter itself, as opposed to denied permissions, end up here
                        // as a toast.
                        Toast.makeText(PDFWebviewActivity.this, "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check());
        imgBack.setOnClickListener(view -> onBackPressed());
    }


    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread, so the network call never blocks the UI.
     */
    class RetrievePdfStream extends AsyncTask<String, Void, InputStream> {
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;

            try {
                // strings[0] is the URL passed to execute; getResponseCode below is what actually
                // sends the request.
                HttpURLConnection httpURLConnection = (HttpURLConnection) (new URL(strings[0])).openConnection();
                // Only status 200 produces a stream; any other code returns null, which
                // onPostExecute treats as nothing to load.
                if (httpURLConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                }
            } catch (IOException e) {
                // Views may only be touched on the UI thread
                runOnUiThread(() -> progressbar.setVisibility(View.GONE));
                // On an I/O failure the activity closes itself. The null return then reaches
                // onPostExecute, which hides the spinner again.
                finish();
                return null;
            }

            return inputStream;
        }

        protected void onPostExecute(InputStream inputStream) {
            // No stream (another status than 200, or no connection): there is nothing to load.
            if (inputStream == null) {
                progressbar.setVisibility(View.GONE);
                return;
            }
            // The spinner stays visible until PDFView reports through loadComplete that the pages
            // are loaded.
            pdfView.fromStream(inputStream).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int numOfPages) {
                    progressbar.setVisibility(View.GONE);
                }
            }).load();
        }
    }

}
