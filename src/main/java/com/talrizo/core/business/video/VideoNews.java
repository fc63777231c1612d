/*
 * Keeps up to three video ids marked as new, each stamped with the time it was marked. update adds
 * ids not yet present with one shared timestamp, sorts by id descending and cuts the list to
 * three; isNew and removeNew check and clear single ids, trim drops entries stamped outside a time
 * window, and clear empties everything. All operations on the list are synchronized on this
 * instance.
 */
package com.talrizo.core.business.video;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.data.UniqueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class VideoNews extends BaseBean {

    /**
     * equals and hashCode both depend on videoId and updateTime together, keeping them consistent
     * with each other.
     */
    public static class Item extends BaseBean {
        int videoId;

        long updateTime;

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof Item)
                    && videoId == ((Item) obj).videoId
                    && updateTime == ((Item) obj).updateTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public int getVideoId() {
            return videoId;
        }

        @Override
        public int hashCode() {
            // For example, videoId 7 and updateTime 1000 hash the string "7_1000".
            return (videoId + "_" + updateTime).hashCode();
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setVideoId(int videoId) {
            this.videoId = videoId;
        }
    }

    private UniqueList<Item> videos = new UniqueList<Item>();

    @JsonIgnore
    public synchronized boolean clear() {
        // Returns true only when there were entries to remove.
        boolean hasUpdate = videos.size() > 0;
        if (hasUpdate) {
            videos.clear();
        }
        return hasUpdate;
    }

    @JsonIgnore
    public synchronized List<Integer> getAllIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Item item : videos) {
            ids.add(Integer.valueOf(item.videoId));
        }
        return ids;
    }

    public UniqueList<Item> getVideos() {
        return videos;
    }

    public void setVideos(UniqueList<Item> videos) {
        this.videos = videos;
    }

    @JsonIgnore
    public synchronized boolean isNew(int videoId) {
        for (Item item : videos) {
            if (item.getVideoId() == videoId) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public synchronized boolean removeNew(int videoId) {
        boolean hasUpdate = false;
        // Walking backward means removing index i does not shift items that are still to be
        // visited.
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (videos.get(i).getVideoId() == videoId) {
                videos.remove(i);
                hasUpdate = true;
            }
        }
        return hasUpdate;
    }

    @JsonIgnore
    public synchronized int size() {
        return videos.size();
    }

    @JsonIgnore
    public synchronized boolean trim(long updateTimeOffset) {
        boolean hasUpdate = false;
        long currentTime = System.currentTimeMillis();

        // Keeps items stamped within [updateTimeOffset, now]; with offset 100 and now 500, stamps
        // 50 and 600 are dropped and 300 is kept.
        for (int i = videos.size() - 1; i >= 0; i--) {
            Item ni = videos.get(i);
            if (ni.getUpdateTime() < updateTimeOffset
                    || ni.getUpdateTime() > currentTime) {
                videos.remove(i);
                hasUpdate = true;
            }
        }
        return hasUpdate;
    }

    @JsonIgnore
    public synchronized void update(Collection<Integer> videoIds) {

        // One timestamp is shared by the whole batch.
        long updateTime = System.currentTimeMillis();

        for (Integer videoId : videoIds) {
            // Ids already present keep their original timestamp; isNew takes the same lock again,
            // which Java allows, and a null id in videoIds would fail when unboxed.
            if (isNew(videoId.intValue())) {
                continue;
            }

            Item item = new Item();
            item.setVideoId(videoId.intValue());
            item.setUpdateTime(updateTime);
            videos.add(item);
        }
        // newest (highest id) first, keep at most three
        videos.sort(new Comparator<Item>() {

            @Override
            public int compare(Item lhs, Item rhs) {
                // Returns 1 when lhs has the smaller id, placing larger ids first.
                return lhs.getVideoId() < rhs.getVideoId() ? 1 : (lhs.getVideoId() == rhs.getVideoId() ? 0 : -1);
            }
        });
        // For example, ids 5, 9, 2 and 7 sort to 9, 7, 5, 2, and the tail entry 2 is dropped.
        while (videos.size() > 3) {
            videos.remove(videos.size() - 1);
        }
    }

}
