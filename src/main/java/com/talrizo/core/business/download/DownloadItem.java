package com.talrizo.core.business.download;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One file of a download: where it comes from, where it goes and how far it got. length is the
 * total reported by the server (0 until known), lengthPrefer the size the caller expects before
 * that. Two items are the same download when url and file match; progress is not compared.
 */
public class DownloadItem {

    private String url;
    private String file;
    private long length;
    private long position;
    private long lengthPrefer;
    private String extra;
    private boolean insertToSystem;

    /** Message of the last failure, set by DownloadTask. */
    @JsonIgnore
    public String message;

    public static boolean isDownloadFinished(DownloadItem item) {
        return item != null && item.getFile() != null && DownloadTask.isFinished(item);
    }

    /** The known total, or the expected size while the server has not told it yet. */
    @JsonIgnore
    long getTotalLength() {
        return length > 0 ? length : lengthPrefer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getLengthPrefer() {
        return lengthPrefer;
    }

    public void setLengthPrefer(long lengthPrefer) {
        this.lengthPrefer = lengthPrefer;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isInsertToSystem() {
        return insertToSystem;
    }

    public void setInsertToSystem(boolean insertToSystem) {
        this.insertToSystem = insertToSystem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadItem)) return false;
        DownloadItem other = (DownloadItem) o;
        return eq(url, other.url) && eq(file, other.file);
    }

    @Override
    public int hashCode() {
        return 31 * (url == null ? 0 : url.hashCode()) + (file == null ? 0 : file.hashCode());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
