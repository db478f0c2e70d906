/*
 * Static helpers for writing bitmaps as PNG files to external storage, checking that storage is
 * mounted, and decoding a downscaled bitmap from a file. Both save methods do nothing when
 * external storage isn't mounted. They compress the bitmap at quality 100 and delete the file if
 * writing throws. The two-argument form also creates the folder, names the file from the current
 * time in ms and asks the media scanner to index it.
 */
package com.bellatec.facehub.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.http.api.FacehubApi;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools {

    /**
     * Writes into path/photoName without creating the folder; a null bitmap still leaves an empty
     * file behind.
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        if (checkSDCardAvailable()) {
                File photoFile = new File(path, photoName);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(photoFile);
                    if (photoBitmap != null) {
                        if (photoBitmap.compress(Bitmap.CompressFormat.PNG,
                                100, fileOutputStream)) {
                            fileOutputStream.flush();
                        }
                    }
                } catch (Exception e) {
                    photoFile.delete();
                    e.printStackTrace();
                } finally {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }


    /**
     * Returns the new file, or null when storage is unmounted or writing throws.
     */
    public static File savePhotoToSDCard(Bitmap photoBitmap, String path) {
        LogEx.fastLog("@@ savePhotoToSDCard checkSDCardAvailable::"+checkSDCardAvailable());
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File photoFile;
            // The file name is the current time in ms plus ".png".
            String photoName = System.currentTimeMillis() + ".png";
            photoFile= new File(dir.getAbsolutePath(), photoName);

                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(photoFile);
                    if (photoBitmap != null) {
                        if (photoBitmap.compress(Bitmap.CompressFormat.PNG,100, fileOutputStream)) {
                            fileOutputStream.flush();
                        }
                    }


                    LogEx.fastLog("@@ file exits:"+photoFile.exists() + "  file path:"+photoFile.getAbsolutePath());

                    // Broadcasts a scan request so the media store picks up the new file.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(photoFile);
                    scanIntent.setData(uri);
                    FacehubApi.getContext().sendBroadcast(scanIntent);
                } catch (Exception e) {
                    LogEx.fastLog("@@ savePhotoToSDCard Exception::"+e);
                    photoFile.delete();
                    e.printStackTrace();
                    return null;
                } finally {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            return photoFile;
        }
        return null;
    }

    public static boolean checkSDCardAvailable() {
        return Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
    }

    /**
     * Decodes the file at roughly w by h in two passes. A bounds-only pass reads the size. The
     * larger of the width and height ratios becomes inSampleSize, and the second pass decodes at
     * that reduced size. Returns null if any step throws.
     */
    public static final Bitmap convertToBitmap(String path, int w, int h) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapFactory.decodeFile(path, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            float scaleWidth = 0.f, scaleHeight = 0.f;
            // Example: a 4000x3000 image with w and h of 1000 gives ratios 4 and 3, so
            // inSampleSize is 4. Ratios are truncated, so 2.9 becomes 2. An image already within
            // bounds keeps scale 0 and decodes at full size.
            if (width > w || height > h) {
                scaleWidth = ((float)width) / w;
                scaleHeight = ((float)height) / h;
            }

            opts.inJustDecodeBounds = false;
            float scale = Math.max(scaleWidth, scaleHeight);
            opts.inSampleSize = (int) scale;
            WeakReference<Bitmap> weak = new WeakReference<>(BitmapFactory.decodeFile(path, opts));
            return Bitmap.createBitmap(weak.get(), 0, 0, weak.get().getWidth(), weak.get().getHeight(), null, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
