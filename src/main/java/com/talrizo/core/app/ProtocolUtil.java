/*
 * Recognises the app's own deep links and pulls numeric ids from them. A URL counts as one of them
 * when it starts with one of the listed scheme prefixes, and matches a page when its path equals
 * the page name with every slash removed. The id collectors scan any number of URL collections,
 * parse each matching link's id query parameter, and return the distinct ids with 0 removed.
 */
package com.talrizo.core.app;

import android.net.Uri;

import com.talrizo.core.data.UniqueList;

import java.util.Collection;

public class ProtocolUtil {
    /**
     * Matched by plain startsWith, so each entry includes the host.
     */
    public static String[] schemes = {

            "rf://local/",
            "ft://local/",
            "talrizo://local/",
            "talrizo://local/",
            "rfyg://local/",
            "osyg://local/",
            "yoga://local",
    };

    public static final String getRfParam(String url, String param) {
        try {
            return Uri.parse(url).getQueryParameter(param);
        }catch (NumberFormatException e){
            return null;
        }
    }


    public static final long getStId(String url) {
        try {
            return Long.parseLong(getRfParam(url, "id"));
        }catch (NumberFormatException e){
            return 0;
        }
    }

    /**
     * Null arrays and null collections are skipped; since unparsable ids come back as 0, that
     * value is removed at the end.
     */
    public static final UniqueList<Integer> getStIds(Collection<String> ...urls) {
        UniqueList<Integer> l = new UniqueList<Integer>();

        if (urls != null) {
            for(Collection<String> us: urls) {
                if (us!=null) {
                    for (String url : us) {
                        if (isProtocolMatch(url, "/stTraining")) {
                            l.add(getVideoId(url));
                        }
                    }
                }
            }
        }
        // Removes the Integer object 0, not the element at index 0.
        l.remove(Integer.valueOf(0));

        return l;
    }

    public static final int getVideoId(String url) {
        try {
            return Integer.parseInt(getRfParam(url, "id"));
        }catch (NumberFormatException e){
            return 0;
        }
    }

    public static final UniqueList<Integer> getVideoIds(Collection<String> ...urls) {
        UniqueList<Integer> l = new UniqueList<Integer>();

        if (urls != null) {
            for(Collection<String> us: urls) {
                if (us!=null) {
                    for (String url : us) {
                        if (isProtocolMatch(url, "/video")) {
                            l.add(getVideoId(url));
                        }
                    }
                }
            }
        }
        l.remove(Integer.valueOf(0));

        return l;
    }

    public static final boolean isProtocolMatch(String url, String protocolPage) {
        if (isRFProtocol(url)) {
            String path = Uri.parse(url).getPath();
            if (path!=null && path.replace("/", "").equals(protocolPage.replace("/", ""))) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isRFProtocol(String url) {
        if (url != null) {
            for (String start : schemes) {
                if (url.startsWith(start)) {
                    return true;
                }
            }
        }
        return false;
    }
}
