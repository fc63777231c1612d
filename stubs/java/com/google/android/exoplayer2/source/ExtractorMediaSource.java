/*
 * Stand-in for ExoPlayer 2.9-2.11 (com.google.android.exoplayer:exoplayer-core/-ui), which Maven Central does not
 * serve. Only the members the project calls; written from the project's callers (mediaplayer.view.ExoVideoView).
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;

/**
 * A media item at a uri. The stand-in reads no data: it can open any uri but a local file that does not exist.
 */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    /** False for a local path or file: uri whose file is missing. */
    public boolean canOpen() {
        if (uri == null) return false;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            return path != null && new File(path).exists();
        }
        return true;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
