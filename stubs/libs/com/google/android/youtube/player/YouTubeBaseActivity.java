// Stand-in for the YouTube Android Player API (not served here): the activity a YouTubePlayerView
// must live in; here a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
