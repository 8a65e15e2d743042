// Stand-in for the YouTube Android Player API (not served here): the player and its
// initialization callbacks.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Shows the video's thumbnail without playing it. */
    void cueVideo(String videoId);

    /** Loads the video and plays it. */
    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
