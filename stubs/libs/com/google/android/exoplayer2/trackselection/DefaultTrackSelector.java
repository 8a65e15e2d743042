// Stand-in for ExoPlayer 2.11 (not served here): chooses the tracks to play; here it holds nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
