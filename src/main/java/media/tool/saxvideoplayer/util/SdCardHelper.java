package media.tool.saxvideoplayer.util;

import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.List;

/**
 * Checks on the document tree the user grants for the SD card, and file name formatting.
 */
public class SdCardHelper {

    /**
     * Only trees from this documents provider name a storage volume in their document id.
     */
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /**
     * True only for the root of a removable volume's tree, e.g. ".../tree/ABCD-1234%3A". The
     * tree walks skip the first three path segments ("", "storage", volume), so they only work
     * from the volume root; the primary volume ("primary:...") and sub-folders are refused.
     */
    public boolean isSdCardUri(Uri treeUri) {
        if (!EXTERNAL_STORAGE_AUTHORITY.equals(treeUri.getAuthority())) {
            return false;
        }
        List<String> segments = treeUri.getPathSegments();
        // getTreeDocumentId throws IllegalArgumentException for a uri without a leading "tree"
        // segment, so that case is answered first.
        if (segments.size() < 2 || !"tree".equals(segments.get(0))) {
            return false;
        }
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        // "1234-ABCD:" passes. "primary:" fails on the prefix test, and "1234-ABCD:Movies" fails
        // on the trailing colon.
        return !documentId.startsWith("primary:") && documentId.endsWith(":");
    }

    /**
     * The file name without its extension: "clip.mp4" gives "clip". A name without a dot after
     * its first character is returned as it is.
     */
    public static String formatName(String fileName) {
        int dot = fileName.lastIndexOf(".");
        // A dot at index 0 does not count, so ".clip" stays whole. Only the last extension goes:
        // "my.clip.mp4" gives "my.clip".
        if (dot > 0) {
            return fileName.substring(0, dot);
        }
        return fileName;
    }
}
