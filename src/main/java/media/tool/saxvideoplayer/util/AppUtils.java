package media.tool.saxvideoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * Small helpers shared by the screens: media rescans, messages, the soft keyboard and device
 * state checks.
 */
public class AppUtils {

    /**
     * Asks the media scanner to rescan one path, so the media store adds a new file and drops a
     * renamed or deleted one.
     */
    public void scanFile(String path, Context context) {
        // Returns at once; the scan runs later with no callback, so the media store isn't updated
        // yet when this returns.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * A short Toast. A null context (a fragment that is no longer attached) shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A short Snackbar on the view's screen; without a view the message goes to a Toast.
     */
    public static void showSnackbar(Context context, View view, String message) {
        if (view == null) {
            showToast(context, message);
            return;
        }
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token still lets the keyboard close.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the field and opens the soft keyboard for it.
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus comes first, because showSoftInput does nothing for an unfocused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True when there is an active, connected network (needs ACCESS_NETWORK_STATE).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a removable volume is mounted: getExternalFilesDirs lists a directory only for
     * mounted volumes, so any listed directory on a removable volume counts.
     */
    public static boolean isSdCardAvailable(Context context) {
        // The first entry is the primary storage, which is normally not removable.
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            // Null entries are volumes that aren't available, so they don't count.
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                return true;
            }
        }
        return false;
    }
}
