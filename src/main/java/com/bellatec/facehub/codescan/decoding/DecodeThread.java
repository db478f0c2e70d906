package com.bellatec.facehub.codescan.decoding;

import android.os.Handler;
import android.os.Looper;

import com.bellatec.facehub.codescan.QrCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes the preview frames, so the camera preview stays smooth.
 */
public final class DecodeThread extends Thread {

    private final QrCodeActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch;
    private Handler handler;

    /**
     * @param decodeFormats formats to look for; null or empty means QR codes only
     * @param characterSet  character set of the code's text; null lets zxing guess
     */
    public DecodeThread(QrCodeActivity activity, Vector<BarcodeFormat> decodeFormats,
                        String characterSet, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        // One count: run() opens the latch only once the handler exists, so getHandler never
        // returns before that unless interrupted.
        handlerInitLatch = new CountDownLatch(1);
        // Room for the three hints put below.
        hints = new Hashtable<DecodeHintType, Object>(3);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * The handler of this thread; waits until the thread has made it.
     */
    public Handler getHandler() {
        // The latch also makes the handler written in run() visible to the caller's thread. If the
        // wait is interrupted, this returns at once and the handler may still be null.
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        // The Handler made next binds to this thread's Looper, so prepare must come first; loop()
        // then blocks until the Looper quits.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
