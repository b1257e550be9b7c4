/*
 * Decodes images from app assets or content URIs at a reduced sample size so they fit the screen,
 * reads EXIF orientation as degrees, and writes a possibly rotated bitmap to a private JPEG file.
 * Each loader decodes twice. A bounds-only pass fills outWidth and outHeight,
 * calculateInSampleSize turns those and the display size into a power-of-two step, and a second
 * pass on a freshly opened stream decodes the pixels. readExifRotation returns the same 0, 90, 180
 * or 270 values that loadBitmapWithRotation and saveBackgroundImage take.
 */
package app.crossword;

import timber.log.Timber;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BitmapUtils {

    public static Bitmap loadAssetBitmap(Context context, String assetName) throws IOException {
        final AssetManager am = context.getAssets();
        final InputStream ist = am.open(assetName);
        final Options bmo = new Options();
        // Bounds-only decode: no pixels are allocated, only bmo.outWidth and bmo.outHeight are
        // filled in.
        bmo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(ist, null, bmo);
        ist.close();
        final DisplayMetrics dm = ActivityUtils.getDisplayMetrics(context);
        int size = calculateInSampleSize(bmo, dm.widthPixels, dm.heightPixels);
        // The power-of-two step is scaled by 1.5 and truncated, so 2 becomes 3 and 4 becomes 6
        // while 1 stays 1, and assets decode smaller than the plain screen-fit size.
        bmo.inSampleSize = (int) (size * 1.5);
        bmo.inJustDecodeBounds = false;
        // The bounds pass consumed the first stream, so the asset is opened again for the real
        // decode.
        final InputStream ist2 = am.open(assetName);
        Bitmap bm = BitmapFactory.decodeStream(ist2, null, bmo);
        ist2.close();
        return bm;
    }

    public static Bitmap loadBitmapWithRotation(Context c, Uri uri, int rotate) throws IOException {
        Bitmap b;
        ContentResolver cr = c.getContentResolver();
        Options opts = new Options();
        InputStream is = cr.openInputStream(uri);
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);
        is.close();

        DisplayMetrics md = ActivityUtils.getDisplayMetrics(c);
        int w = md.widthPixels;
        int h = md.heightPixels;
        // After a quarter turn the picture's width lies along the screen's height, so the target
        // size is swapped before the sample step is computed; 0 and 180 keep the screen's own
        // orientation.
        if (rotate == 90 || rotate == 270) {
            w = md.heightPixels;
            h = md.widthPixels;
        }

        opts.inSampleSize = calculateInSampleSize(opts, w, h);
        opts.inJustDecodeBounds = false;
        is = cr.openInputStream(uri);
        // Uses the reopened stream, because the bounds pass already consumed the first one.
        b = BitmapFactory.decodeStream(is, null, opts);
        is.close();
        return b;
    }

    public static String saveBackgroundImage(Context c, Bitmap b, int rotate) {
        OutputStream os = null;
        // Always the same name in the app's private files directory, so each save replaces the
        // previous background.
        File dest = new File(c.getFilesDir(), "bg.jpg");
        try {
            os = new FileOutputStream(dest);
            if (rotate != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotate);
                // A non-zero angle draws a rotated, filtered copy through the Matrix before
                // compressing it; for example, a 400x300 bitmap at 90 becomes 300x400. Both
                // branches write JPEG at quality 85.
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                b.compress(Bitmap.CompressFormat.JPEG, 85, os);
            } else {
                b.compress(Bitmap.CompressFormat.JPEG, 85, os);
            }
            os.flush();
            os.close();
            return dest.getAbsolutePath();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        } finally {
            // Any exception from opening, rotating or compressing is logged and falls through to
            // the null return, and this closes the stream when the try block exited before its own
            // close.
            ActivityUtils.closeQuietly(os);
        }
        return null;
    }

    public static int readExifRotation(Context c, Uri uri, String src) {
        int rotate;
        try {
            // Observers of the URI are notified first, but the EXIF data is read from the file
            // path src and not through the URI.
            c.getContentResolver().notifyChange(uri, null);
            File imageFile = new File(src);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to degrees; normal, undefined and mirrored
            // orientations all fall to the default of 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    rotate = 0;
            }
            Timber.d("Exif orientation: %s", orientation);
            Timber.d("Rotate value: %s", rotate);
            return rotate;
        } catch (Exception ex) {
            Timber.e(ex);
        }
        // Reached only when reading the file or its tags throws, in which case no rotation is
        // applied.
        return 0;
    }

    /**
     * Expects op to have been filled by a bounds-only decode. A zero target dimension
     * short-circuits to 1, which means no subsampling.
     */
    public static int calculateInSampleSize(Options op, int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        final int outHeight = op.outHeight;
        final int outWidth = op.outWidth;
        int inSampleSize = 1;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;
            // Doubles the step until both halved dimensions fit. For example, a 4000x3000 image
            // against 1080x1920 gives halves of 2000 and 1500: at 1, 2000 > 1080, so the step
            // doubles; at 2, 1000 and 750 both fit, so it returns 2.
            while (((halfHeight / inSampleSize) > reqHeight) ||
                    ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
