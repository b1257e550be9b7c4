/* Stand-in for Play services base's ImageManager (not served here): shows local images only, never fetches from the network. */
package com.google.android.gms.common.images;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public final class ImageManager {

    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    /** A content, file or resource URI is set on the view; any other URI leaves the view as it is. */
    public void loadImage(ImageView imageView, Uri uri) {
        if (imageView == null || uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            // Sets the image at once on the calling thread; the real manager loads it in the
            // background and caches it.
            imageView.setImageURI(uri);
        }
    }
}
