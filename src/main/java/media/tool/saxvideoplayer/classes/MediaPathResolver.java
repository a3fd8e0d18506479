package media.tool.saxvideoplayer.classes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Turns the Uri of a video opened from another app (ACTION_VIEW) into a file path.
 */
public class MediaPathResolver {

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /**
     * A file: Uri gives its path. A content: Uri gives the path behind an external-storage
     * document id ("primary:Movies/a.mp4", "ABCD-1234:Movies/a.mp4"), or else the _data column
     * of the provider. Returns null when there is no path.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme is compared ignoring case. getPath returns the decoded path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, or a Uri with no scheme, has no file path.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())
                && uri.getPathSegments().contains("document")) {
            // A limit of 2 keeps later colons in the path: "primary:Movies/a:b.mp4" gives
            // "Movies/a:b.mp4". An id with no colon gives an empty rest.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            String rest = split.length > 1 ? split[1] : "";
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + rest;
            }
            // Other volume ids become a /storage folder: "ABCD-1234:Movies/a.mp4" gives
            // "/storage/ABCD-1234/Movies/a.mp4".
            return "/storage/" + split[0] + "/" + rest;
        }
        return getDataColumn(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex("_data");
            // A provider without _data gives column -1, and an empty cursor has no first row; both
            // return null.
            if (column >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column);
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
