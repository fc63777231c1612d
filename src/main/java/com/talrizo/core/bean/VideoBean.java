/*
 * Carries one video's metadata as plain get/set properties and adds a static helper that totals
 * size and play time over a list of them. getVideoInfos is the only logic here: it walks the list
 * once, counts each id once, and converts each stored size to bytes before adding it.
 */
package com.talrizo.core.bean;

import java.util.List;
import java.util.Set;

public class VideoBean extends AutoScalePhoto {

    private String title;
    private int playCount;
    private int kcal;
    private int time;
    private String hdUrl;
    private String file;
    private String url;
    private int id;
    private String instrument;
    private int difficulty;
    private String photo2;
    private String part;
    private int source;
    private String qiniuAndroid;
    private String qiniuUrl;
    /**
     * Boxed, so it can be absent; getVideoInfos reads a null size as 0 instead of failing on
     * unboxing.
     */
    private Double fileSize;

    public VideoBean() {
    }

    /** {total size in bytes (fileSize is in MB), total time} of the distinct videos listed. */
    public static long[] getVideoInfos(List<VideoBean> videos) {
        // Slot 0 collects bytes and slot 1 collects time; both start at 0, so a null or empty list
        // yields {0, 0}.
        long[] infos = new long[2];
        if (videos != null) {
            java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
            for (VideoBean v : videos) {
                // Null entries are passed over, and seen.add returns false for an id already met,
                // so only the first video with a given id counts; beans whose id was never set all
                // share id 0 and collapse into one.
                if (v == null || !seen.add(v.getId())) continue;
                // The size is scaled before the cast and each video is truncated on its own: 1.5
                // gives 1.5 * 1048576 = 1572864 bytes, while 0.0000001 gives 0.
                infos[0] += (long) ((v.getFileSize() != null ? v.getFileSize() : 0d) * 1024 * 1024);
                // time is an int, but it is added into a long, so the total does not wrap at the
                // int limit.
                infos[1] += v.getTime();
            }
        }
        return infos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getKcal() {
        return kcal;
    }

    public void setKcal(int kcal) {
        this.kcal = kcal;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getPhoto2() {
        return photo2;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getQiniuAndroid() {
        return qiniuAndroid;
    }

    public void setQiniuAndroid(String qiniuAndroid) {
        this.qiniuAndroid = qiniuAndroid;
    }

    public String getQiniuUrl() {
        return qiniuUrl;
    }

    public void setQiniuUrl(String qiniuUrl) {
        this.qiniuUrl = qiniuUrl;
    }

    public Double getFileSize() {
        return fileSize;
    }

    public void setFileSize(Double fileSize) {
        this.fileSize = fileSize;
    }
}
