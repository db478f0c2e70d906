package com.bellatec.facehub.codescan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bellatec.facehub.codescan.camera.CameraManager;
import com.bellatec.facehub.codescan.decoding.DecodeHandler;
import com.bellatec.facehub.codescan.decoding.DecodeThread;
import com.bellatec.facehub.codescan.viewScan.QrCodeScanResultPointCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * Runs the scan loop on the activity's thread: it asks the camera for a frame, lets the decode
 * thread work on it, and either asks for the next frame or gives the result to the activity.
 * Auto focus is repeated while scanning.
 */
public final class CaptureActivityHandler extends Handler {

    public static final int AUTO_FOCUS = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;

    /**
     * Key of the scanned image in the data of a DECODE_SUCCEEDED message.
     */
    public static final String BARCODE_BITMAP = "barcode_bitmap";

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final QrCodeActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(QrCodeActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
                new QrCodeScanResultPointCallback(activity.getViewfinderView()));
        // The decode thread runs before any frame is requested, because frames are sent to its
        // handler.
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode, which acts only in SUCCESS, start the
        // first scan.
        state = State.SUCCESS;
        // Must come before the frame and focus requests, which CameraManager ignores while not
        // previewing.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again only while still scanning; after a result the loop stops.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Leaving PREVIEW stops the focus loop and lets restartPreviewAndDecode begin a
                // new scan.
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                // A missing bundle or bitmap passes null to handleDecode.
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // Nothing found in this frame: try the next one.
                state = State.PREVIEW;
                // Frames are one-shot, so each failed frame asks for exactly one more.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, and waits for the thread to end.
     */
    public void quitSynchronously() {
        // From DONE on, AUTO_FOCUS and restartPreviewAndDecode do nothing.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), DecodeHandler.QUIT).sendToTarget();
        try {
            // An interrupt ends the wait early; the message removal below still runs.
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }
        // Results that arrive after this point are dropped.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * After a result, starts scanning again: asks for a frame, focuses and clears the viewfinder.
     */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }
}
