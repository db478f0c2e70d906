package com.bellatec.facehub.codescan.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellatec.facehub.codescan.CaptureActivityHandler;
import com.bellatec.facehub.codescan.QrCodeActivity;
import com.bellatec.facehub.codescan.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Decodes one preview frame per DECODE message on the decode thread, and reports to the
 * activity's handler whether a code was found.
 */
public final class DecodeHandler extends Handler {

    public static final int DECODE = 1;
    public static final int QUIT = 2;

    private final QrCodeActivity activity;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(QrCodeActivity activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case QUIT:
                // Stops this thread's message loop, so the thread can end and the join in
                // quitSynchronously returns.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * Looks for a code inside the scan frame of a preview frame.
     *
     * @param data   the preview frame, YUV, in the camera's landscape orientation
     * @param width  its width
     * @param height its height
     */
    private void decode(byte[] data, int width, int height) {
        // The screen is portrait: turn the luminance plane by 90 degrees clockwise.
        byte[] rotatedData = new byte[data.length];
        // Landscape pixel (x, y) becomes row x, column height - 1 - y. With width 4 and height 2,
        // pixel (0, 0) lands at index 1. Only the first width * height bytes are turned and read.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height swap with the turn.
        int rotatedWidth = height;
        int rotatedHeight = width;

        Result rawResult = null;
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData,
                rotatedWidth, rotatedHeight);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // Reset after every frame, whether a code was found or not.
            multiFormatReader.reset();
        }

        if (rawResult != null) {
            // Each DECODE sends exactly one reply, so the activity's handler always either asks
            // for the next frame or stops.
            Message message = Message.obtain(activity.getHandler(),
                    CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, toBitmap(source));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(activity.getHandler(), CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }

    /**
     * A small grey image of the scanned area.
     */
    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        // Rendered from the cropped scan frame only, not the whole preview.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }
}
