// Stand-in for ExoPlayer 2.11 (not served here): media a player can be prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** The address of the media. */
    Uri getUri();
}
