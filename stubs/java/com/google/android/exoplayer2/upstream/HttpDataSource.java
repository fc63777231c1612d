/*
 * Stand-in for ExoPlayer 2.9-2.11 (com.google.android.exoplayer:exoplayer-core/-ui), which Maven Central does not
 * serve. Only the members the project calls; written from the project's callers (mediaplayer.view.ExoVideoView).
 */
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource extends DataSource {
    /** Request headers sent with every request of a factory's sources. */
    final class RequestProperties {
        private final Map<String, String> properties = new HashMap<String, String>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }
    }
}
