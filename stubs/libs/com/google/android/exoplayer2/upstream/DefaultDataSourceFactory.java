// Stand-in for ExoPlayer 2.11 (not served here): the data source factory; it keeps the user agent given.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
