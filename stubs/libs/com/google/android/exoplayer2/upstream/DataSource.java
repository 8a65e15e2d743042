// Stand-in for ExoPlayer 2.11 (not served here): where media bytes are read from; the player here reads none.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
