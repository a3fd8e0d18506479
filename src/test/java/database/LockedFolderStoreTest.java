package database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import models.VideoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The playback history: updateVideo inserts a path it does not know and updates the row of a path
 * it knows; getVideo(id) gives the row back, and an unknown id gives an empty item.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedFolderStoreTest {

    @Test
    public void updateVideoInsertsUnknownPathAndUpdatesKnownOne() {
        LockedFolderStore store = new LockedFolderStore(RuntimeEnvironment.getApplication());
        // The apostrophe checks that a quote inside a path does not break the row lookup.
        store.updateVideo("/sdcard/Movies/Bob's clip.mp4", 1500L, 10);
        store.updateVideo("/sdcard/Movies/b.mp4", 2500L, 20);
        store.updateVideo("/sdcard/Movies/Bob's clip.mp4", 9000L, 60);

        ArrayList<VideoItem> rows = store.getVideos();
        // The second update of the same path changes its row instead of adding one, so there are
        // two rows.
        assertEquals(2, rows.size());
        // Assumes getVideos returns rows in insertion order.
        VideoItem a = store.getVideo(rows.get(0).getId());
        assertEquals("/sdcard/Movies/Bob's clip.mp4", a.getPath());
        assertEquals(9000L, a.getPosition());
        assertEquals(60, a.getPlayedPercent());
        VideoItem b = store.getVideo(rows.get(1).getId());
        assertEquals("/sdcard/Movies/b.mp4", b.getPath());
        assertEquals(2500L, b.getPosition());
        assertEquals(20, b.getPlayedPercent());

        // An unknown id gives an empty item (id 0, path null), not null.
        assertEquals(0, store.getVideo(12345).getId());
        assertNull(store.getVideo(12345).getPath());
    }
}
