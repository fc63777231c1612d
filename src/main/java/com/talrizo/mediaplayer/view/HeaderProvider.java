package com.talrizo.mediaplayer.view;

import java.util.Map;

/**
 * Gives the HTTP headers that every VideoView sends with its video requests (see VideoView.setDefaultHeaderProvider).
 */
public interface HeaderProvider {
    Map<String, String> onProvideHeaders();
}
