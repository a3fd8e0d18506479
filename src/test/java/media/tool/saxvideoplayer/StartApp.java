/*
 * Builds the launcher screen and either answers its last permission request with all-granted
 * results or, when none was made, grants read storage directly. It then idles the main looper and
 * forces a layout on the main list so its rows can be printed by name and count. Output goes to
 * standard out; nothing is asserted.
 */
package media.tool.saxvideoplayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import media.tool.saxvideoplayer.activity.HDMXPlayerMainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric (the host here): makes a few sample videos in the host's external
 * storage, opens the launcher screen, taps Allow on the storage permission request and prints what
 * the main screen shows. Run it with the start command in the README; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String path : new String[]{"Movies/holiday.mp4", "Movies/party.mkv", "DCIM/Camera/clip.mp4", "Download/talk.avi"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file is written as 1024 zero bytes, so it exists and is not empty but is
                // not a playable video.
                out.write(new byte[1024]);
            }
        }
        HDMXPlayerMainActivity activity = Robolectric.buildActivity(HDMXPlayerMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result array new int[n] is all zeros, the value of PERMISSION_GRANTED, so the
        // callback sees every permission allowed. The shadow grant makes checkSelfPermission agree
        // with that.
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Runs any work posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_main);
        // A RecyclerView creates its child rows only during layout, so the list is measured and
        // laid out at a fixed 1080 by 1920 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        System.out.println("== " + activity.getString(R.string.app_name) + ": main screen");
        TextView noVideo = activity.findViewById(R.id.tv_main_noVideo);
        // The no-video text is printed only when visible, so an empty scan still leaves a line of
        // output.
        if (noVideo.getVisibility() == View.VISIBLE) {
            System.out.println(noVideo.getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_row_name_main);
            TextView count = row.findViewById(R.id.tv_row_count_main);
            System.out.println("  " + name.getText() + "  (" + count.getText() + ")");
        }
        // Reads the permission state back from the activity, which shows whether the grant above
        // took effect.
        System.out.println("== grant result " + (PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ? "allowed" : "denied"));
    }
}
