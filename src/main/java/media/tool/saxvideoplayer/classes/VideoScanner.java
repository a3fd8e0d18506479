package media.tool.saxvideoplayer.classes;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import models.FolderItem;

/**
 * Finds the video files on the device by walking the storage roots: the primary external storage
 * and every removable volume. Files and folders whose name starts with a dot are skipped, because
 * a leading dot is how a video is locked (hidden).
 */
public class VideoScanner {

    private static final String[] VIDEO_EXTENSIONS = {
            "mp4", "mkv", "avi", "3gp", "3g2", "mov", "webm", "flv", "wmv", "m4v", "ts", "mpg", "mpeg", "vob"
    };

    /**
     * Appends one FolderItem per video found to out: path, file name, parent folder name, and the
     * number of videos in that parent folder.
     */
    public void scanVideos(Context context, ArrayList<FolderItem> out) {
        ArrayList<File> videos = new ArrayList<>();
        for (String root : getRoots(context)) {
            walk(new File(root), videos);
        }
        // Keyed by the full parent path, so same-named folders on different volumes count
        // separately. For example, three videos in /x/Movies each get the count "3".
        Map<String, Integer> folderCounts = new HashMap<>();
        for (File video : videos) {
            String parent = video.getParent();
            Integer count = folderCounts.get(parent);
            folderCounts.put(parent, count == null ? 1 : count + 1);
        }
        for (File video : videos) {
            out.add(new FolderItem(video.getAbsolutePath(), video.getName(),
                    video.getParentFile().getName(), String.valueOf(folderCounts.get(video.getParent()))));
        }
    }

    /**
     * The primary external storage, then the root of each removable volume. A volume root is an
     * app directory from getExternalFilesDirs cut before "/Android".
     */
    private ArrayList<String> getRoots(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // An entry is null for a volume that isn't available.
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                // "/storage/ABCD-1234/Android/data/…/files" gives "/storage/ABCD-1234".
                String root = dir.getAbsolutePath().split("/Android")[0];
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    private void walk(File dir, ArrayList<File> videos) {
        // Null for a folder that can't be read.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Sorting by path keeps the scan order stable between runs.
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, videos);
            } else if (isVideo(file.getName())) {
                videos.add(file);
            }
        }
    }

    private boolean isVideo(String name) {
        // The last dot is used, so "a.b.mp4" gives "mp4". "name." gives an empty extension, which
        // doesn't match.
        int dot = name.lastIndexOf(".");
        if (dot < 0) {
            return false;
        }
        // Locale.ROOT makes "MP4" match on every device locale.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return Arrays.asList(VIDEO_EXTENSIONS).contains(extension);
    }
}
