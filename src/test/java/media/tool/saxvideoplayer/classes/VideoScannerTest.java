/*
 * Builds a tree of empty files under external storage, runs VideoScanner.scanVideos into a
 * FolderItem list, and checks which files are kept and how many videos each parent folder counts.
 */
package media.tool.saxvideoplayer.classes;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import models.FolderItem;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoScannerTest {

    @Test
    public void scanSkipsDotFilesDotFoldersAndNonVideosAndCountsPerFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String path : new String[]{"Movies/a.mp4", "Movies/B.MKV", "Movies/.locked.mp4", "Movies/notes.txt",
                "Movies/Trip/c.avi", ".MyVideoPlayer/d.mp4", "Other/.hidden/e.mp4", "Other/Cam/Movies/f.webm"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            // The files stay empty, so the expectations rest only on names and folders.
            file.createNewFile();
        }
        ArrayList<FolderItem> found = new ArrayList<>();
        new VideoScanner().scanVideos(RuntimeEnvironment.getApplication(), found);

        List<String> seen = new ArrayList<>();
        for (FolderItem item : found) {
            assertEquals(new File(item.getPath()).getName(), item.getTitle());
            seen.add(item.getFolderName() + "/" + item.getTitle() + " " + item.getFileCount());
        }
        // Counts are per parent directory, so the two "Movies" folders are counted apart.
        Collections.sort(seen);
        // Uppercase sorts before lowercase in String order, so B.MKV comes before a.mp4. Both
        // count 2 because they share Movies, while f.webm's separate Movies folder counts 1.
        assertEquals(Arrays.asList("Movies/B.MKV 2", "Movies/a.mp4 2", "Movies/f.webm 1", "Trip/c.avi 1"), seen);
    }
}
