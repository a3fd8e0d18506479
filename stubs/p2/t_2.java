// Stand-in for the media engine's ExtractorMediaSource (and its Factory b_2): a source that keeps its Uri.
package p2;

import android.net.Uri;

import c3.k_2;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

public final class t_2 implements w_2 {

    private final Uri uri;

    private t_2(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class b_2 {

        /**
         * The data source factory is ignored, since nothing is ever read through it.
         */
        public b_2(k_2.a_2 dataSourceFactory) {
        }

        /** setExtractorsFactory. */
        public b_2 a(DefaultExtractorsFactory extractorsFactory) {
            return this;
        }

        /** createMediaSource. */
        public w_2 a(Uri uri) {
            return new t_2(uri);
        }
    }
}
