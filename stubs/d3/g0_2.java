// Stand-in for the media engine's Util: the SDK level and a user-agent string.
package d3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class g0_2 {

    /** SDK_INT. */
    public static final int a = Build.VERSION.SDK_INT;

    private g0_2() {
    }

    /** getUserAgent: the given name, the app version and the Android release. */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        if (versionName == null) versionName = "?";
        return applicationName + "/" + versionName + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
