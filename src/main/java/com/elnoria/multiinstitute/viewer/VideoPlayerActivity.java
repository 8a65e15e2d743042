/*
 * Plays a video from the URI in the intent extra "videoPath" with ExoPlayer, under the "title"
 * extra, with screen capture blocked. The player is built and started in onCreate and released in
 * onDestroy.
 */
package com.elnoria.multiinstitute.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.elnoria.multiinstitute.R;

public class VideoPlayerActivity extends AppCompatActivity {
    PlayerView pvMain;
    SimpleExoPlayer player;
    private String filename = "";
    TextView txtSubjectNameTitle;
    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_video_player);
        // The value is parsed as a URI, so DefaultDataSourceFactory can read it from the network
        // or from local sources alike.
        filename = getIntent().getStringExtra("videoPath");
        txtSubjectNameTitle = findViewById(com.classpresso.R.id.txtSubjectNameTitle);
        imgBack = findViewById(com.classpresso.R.id.imgBack);
        txtSubjectNameTitle.setText(getIntent().getStringExtra("title"));
        imgBack.setOnClickListener(v -> onBackPressed());
        pvMain = findViewById(R.id.pv_main);
        player = ExoPlayerFactory.newSimpleInstance(VideoPlayerActivity.this, new DefaultTrackSelector());
        // The user agent, built from the app name, is sent with the data source's HTTP requests.
        String userAgent = Util.getUserAgent(VideoPlayerActivity.this, getString(R.string.app_name));
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(VideoPlayerActivity.this, userAgent);

        Uri videoUri = Uri.parse(filename);

        // ProgressiveMediaSource plays single-file media such as MP4, not adaptive streams such as
        // HLS or DASH.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);

        player.prepare(videoSource);
        // With play-when-ready set, playback starts on its own once enough has buffered.
        player.setPlayWhenReady(true);
        pvMain.setPlayer(player);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's decoders and network resources. It pairs with the player
        // created in onCreate.
        player.release();
    }
}
