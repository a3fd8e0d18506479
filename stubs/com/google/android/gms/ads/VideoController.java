// Stand-in for the AdMob native-ad video controller (ad services are not rebuilt).
package com.google.android.gms.ads;

public final class VideoController {

    public VideoController() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        // There is never a video, so no lifecycle event ever reaches the callbacks.
    }

    /** hasVideoContent: there is never a video. */
    public boolean a() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {

        /** Video ended. */
        public void a() {
        }
    }
}
