package com.bellatec.facehub.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Emoticon;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Bitmap helpers and the image size to load on this network.
 */
public class ImageUtils {

    /**
     * FULL on Wi-Fi, MEDIUM otherwise.
     */
    public static Emoticon.Size getAutoSizeByNetType(Emoticon emoticon) {
        // The emoticon is not used; only the stored network type decides.
        return FacehubApi.NetworkType_2 == FacehubApi.NetworkType.Wifi ? Emoticon.Size.FULL : Emoticon.Size.MEDIUM;
    }

    /**
     * Writes the bitmap as a PNG; false when there is no bitmap or the write fails.
     */
    public static boolean bitmap2Png(Bitmap bitmap, String outputPath) {
        if (bitmap == null) return false;
        try {
            FileOutputStream out = new FileOutputStream(outputPath);
            try {
                // The quality of 100 has no effect on PNG, which is lossless. The stream is closed
                // even when compress fails.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any exception, such as a missing directory, gives false.
            return false;
        }
    }

    /**
     * The image scaled to about the given width, as JPEG bytes of the given quality.
     */
    public static byte[] compressBitmapToArray(String imagePath, int desiredWidth, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // For an unreadable file outWidth is -1, so the sample stays 1 and the second decode
        // returns null.
        BitmapFactory.decodeFile(imagePath, options);
        // desiredWidth must be above 0. Example: 1000 px wide with desiredWidth 300 gives 3, which
        // the decoder rounds down to a power of 2, so the result is 500 px wide.
        options.inSampleSize = Math.max(1, options.outWidth / desiredWidth);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Recycled here; only the JPEG bytes outlive the call.
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * The bitmap scaled down, keeping its proportions, to at most 200 px wide (an uploaded avatar);
     * a narrower one is returned as it is.
     */
    public static Bitmap zoomImage(Bitmap bitmap) {
        int maxWidth = 200;
        if (bitmap.getWidth() <= maxWidth) return bitmap;
        // Example: 800x600 becomes 200x150; Math.max keeps a very wide image at least 1 px tall.
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}
