/*
 * Stand-in for ExoPlayer 2.9-2.11 (com.google.android.exoplayer:exoplayer-core/-ui), which Maven Central does not
 * serve. Only the members the project calls; written from the project's callers (mediaplayer.view.ExoVideoView).
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }
}
