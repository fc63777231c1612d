/*
 * Plain JUnit checks of DownloadInfo's static helpers on records built in memory. Only the last
 * test touches the disk, through a TemporaryFolder.
 */
package com.talrizo.core.business.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * The rules downloads rest on: which record a url finds, that a stored record is found again
 * whatever its progress, progress before the server told the size, and "finished" meaning on disk.
 */
public class DownloadInfoTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Sets the url, the target file, the bytes done, the length the server reported and the
     * expected length used before that is known.
     */
    private static DownloadItem item(String url, String file, long position, long length, long prefer) {
        DownloadItem item = new DownloadItem();
        item.setUrl(url);
        item.setFile(file);
        item.setPosition(position);
        item.setLength(length);
        item.setLengthPrefer(prefer);
        return item;
    }

    @Test
    public void aUrlFindsItsRecordExactlyOrAsAPart() {
        DownloadInfo day = new DownloadInfo();
        day.addItems(item("http://a/1.mp4", "/x/1.mp4", 0, 0, 0), item("http://a/2.mp3", "/x/2.mp3", 0, 0, 0));

        // A single url that matches one item passes the plain check but fails with the flag true.
        // With the flag true, two urls covering both items pass; with the flag false, a list
        // holding a url the record lacks fails.
        assertTrue(DownloadInfo.isMatchUrl(day, "http://a/1.mp4"));
        assertFalse(DownloadInfo.isMatchUrl(day, "http://a/1.mp4", true));
        assertTrue(DownloadInfo.isMatchUrl(day, true, "http://a/2.mp3", "http://a/1.mp4"));
        assertFalse(DownloadInfo.isMatchUrl(day, false, "http://a/1.mp4", "http://a/3.mp4"));
        assertEquals("/x/2.mp3", DownloadInfo.getItem(day, "http://a/2.mp3").getFile());
    }

    @Test
    public void aStoredRecordIsTheSameDownloadWhateverItsProgress() {
        DownloadInfo stored = new DownloadInfo();
        stored.addItems(item("http://a/1.mp4", "/x/1.mp4", 700, 1000, 0));
        DownloadInfo fresh = new DownloadInfo();
        fresh.addItems(item("http://a/1.mp4", "/x/1.mp4", 0, 0, 0));

        // Equality and hash ignore position and length (700 of 1000 against 0 of 0), so a stored
        // record matches a freshly built one for the same url and file.
        assertEquals(stored, fresh);
        assertEquals(stored.hashCode(), fresh.hashCode());
    }

    @Test
    public void progressUsesTheExpectedSizeUntilTheServerToldTheLength() {
        DownloadInfo info = new DownloadInfo();
        info.addItems(item("http://a/1.mp4", "/x/1.mp4", 300, 1000, 5000), item("http://a/2.mp3", "/x/2.mp3", 0, 0, 200));

        // The first item's length of 1000 is known, so its 5000 is ignored. The second has length
        // 0, so its expected 200 stands in: total 1000 + 200 = 1200, done 300 + 0 = 300.
        assertArrayEquals(new long[]{300, 1200}, DownloadInfo.getProgress(info));
        // The default item is the first one added: length 1000, position 300.
        assertEquals(1000, info.getDefaultItemLength());
        assertEquals(300, info.getDefaultItemCurrentPosition());
    }

    @Test
    public void finishedMeansEveryFileIsOnDisk() throws Exception {
        File done = dir.newFile("1.mp4");
        String missing = new File(dir.getRoot(), "2.mp3").getPath();
        DownloadInfo info = new DownloadInfo();
        info.addItems(item("http://a/1.mp4", done.getPath(), 0, 0, 0));
        // Only the first item's file exists, which is enough until a second item points at a file
        // never created. A record with no items is not finished either.
        assertTrue(DownloadInfo.isDownloadFinished(info));

        info.addItems(item("http://a/2.mp3", missing, 0, 0, 0));
        assertFalse(DownloadInfo.isDownloadFinished(info));
        assertFalse(DownloadInfo.isDownloadFinished(new DownloadInfo()));
    }
}
