package com.talrizo.core.business.download;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A download record: the items fetched together by one DownloadTask (a video, or a day's videos
 * and movement files), with the caller's bean as JSON in extra. Persisted as JSON by
 * DownloadManager and MovementDownloadManager. Records are equal when they hold the same items.
 */
public class DownloadInfo {

    private List<DownloadItem> items = new ArrayList<DownloadItem>();
    private String extra;
    private boolean onlyWifi;

    /**
     * exactly/isFull true: the record's item urls are exactly the given ones. false: every given
     * url is one of the record's.
     */
    public static boolean isMatchUrl(DownloadInfo info, boolean isFull, String... urls) {
        if (info == null || urls == null || urls.length == 0) {
            return false;
        }
        Set<String> own = new HashSet<String>();
        for (DownloadItem item : info.getItems()) {
            own.add(item.getUrl());
        }
        Set<String> given = new HashSet<String>(Arrays.asList(urls));
        return isFull ? own.equals(given) : own.containsAll(given);
    }

    public static boolean isMatchUrl(DownloadInfo info, String url, boolean exactly) {
        return isMatchUrl(info, exactly, url);
    }

    public static boolean isMatchUrl(DownloadInfo info, String url) {
        return isMatchUrl(info, url, false);
    }

    public static DownloadItem getItem(DownloadInfo info, String url) {
        if (info != null && url != null) {
            for (DownloadItem item : info.getItems()) {
                if (url.equals(item.getUrl())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** True when every item is on disk; a record with no items is not finished. */
    public static boolean isDownloadFinished(DownloadInfo info) {
        if (info == null || info.getItems().isEmpty()) {
            return false;
        }
        for (DownloadItem item : info.getItems()) {
            if (!DownloadItem.isDownloadFinished(item)) {
                return false;
            }
        }
        return true;
    }

    /** {bytes written, total bytes} over all items. */
    public static long[] getProgress(DownloadInfo info) {
        long[] progress = new long[2];
        if (info != null) {
            for (DownloadItem item : info.getItems()) {
                progress[0] += item.getPosition();
                progress[1] += item.getTotalLength();
            }
        }
        return progress;
    }

    public void addItems(DownloadItem... items) {
        for (DownloadItem item : items) {
            if (item != null) {
                this.items.add(item);
            }
        }
    }

    /** The first item stands for a single-file download. */
    private DownloadItem getDefaultItem() {
        return items.isEmpty() ? null : items.get(0);
    }

    @JsonIgnore
    public String getDefaultItemUrl() {
        DownloadItem item = getDefaultItem();
        return item != null ? item.getUrl() : null;
    }

    @JsonIgnore
    public long getDefaultItemLength() {
        DownloadItem item = getDefaultItem();
        return item != null ? item.getTotalLength() : 0;
    }

    @JsonIgnore
    public long getDefaultItemCurrentPosition() {
        DownloadItem item = getDefaultItem();
        return item != null ? item.getPosition() : 0;
    }

    public List<DownloadItem> getItems() {
        return items;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadInfo)) return false;
        return items.equals(((DownloadInfo) o).items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
