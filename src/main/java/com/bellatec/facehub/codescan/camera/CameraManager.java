package com.bellatec.facehub.codescan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera for the scan screen: opens it on the preview surface, hands single preview frames
 * and auto-focus results to a handler, and tells where the scan frame is. The screen is portrait,
 * so the preview is turned by 90 degrees and the camera's landscape frames are turned back before
 * decoding.
 */
public final class CameraManager {

    /**
     * Single instance. get returns null until init has run.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean initialized;
    private boolean previewing;

    /**
     * Screen size in pixels, width x height (portrait).
     */
    private Point screenResolution;

    /**
     * Preview size in the camera's own orientation, width x height (landscape).
     */
    private Point cameraResolution;

    private Rect framingRect;

    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    /**
     * Delay before the next focus run, so the camera keeps refocusing while scanning.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    public static void init(Context context) {
        if (cameraManager == null) {
            // Only the first init creates it; later calls keep the first Context.
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera and shows its preview on the given surface.
     *
     * @throws IOException if the camera cannot be opened or the surface cannot take the preview
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Opens the first back-facing camera and returns null when there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // Sizes are measured on the first open only; later opens reuse them.
            if (!initialized) {
                initialized = true;
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenResolution = new Point(dm.widthPixels, dm.heightPixels);
                cameraResolution = findPreviewSize(parameters);
            }
            // Set on every open, because a newly opened camera starts with its default parameters.
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            camera.setParameters(parameters);
            // Turns only what is shown. Frames given to the preview callback stay landscape, which
            // is why DecodeHandler turns them.
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // release ends the preview as well, so the flag is reset with it.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops any pending one-shot callback. Clearing the handlers keeps late focus or frame
            // callbacks from sending anything.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message.obj (YUV bytes), with the frame
     * width in arg1 and height in arg2, in the camera's landscape orientation.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            // One-shot: only the next frame is delivered, and the caller asks again for each one.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Focuses once, then sends the message to the handler after a short delay with the outcome
     * (Boolean) as obj.
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * The square scan frame in screen coordinates: three quarters of the screen width, centred on
     * the screen. Null until the camera has been opened once.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            if (screenResolution == null) {
                return null;
            }
            // Example: a 1080x1920 screen gives size 810, left 135 and top 555, so the rect is
            // (135, 555, 945, 1365).
            int size = screenResolution.x * 3 / 4;
            int left = (screenResolution.x - size) / 2;
            int top = (screenResolution.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The scan frame in the coordinates of a preview frame turned to portrait.
     */
    private Rect getFramingRectInPreview() {
        // A copy, so framingRect itself stays in screen coordinates.
        Rect rect = new Rect(getFramingRect());
        // After turning, the preview is cameraResolution.y wide and cameraResolution.x high.
        rect.left = rect.left * cameraResolution.y / screenResolution.x;
        rect.right = rect.right * cameraResolution.y / screenResolution.x;
        rect.top = rect.top * cameraResolution.x / screenResolution.y;
        rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
        return rect;
    }

    /**
     * Cuts the scan frame out of a preview frame that has been turned to portrait.
     *
     * @param data   the turned frame, YUV with the luminance plane first
     * @param width  its width
     * @param height its height
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // width and height must be the turned sizes. false means the image is not mirrored.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * Picks the supported preview size nearest to the screen size, both taken landscape.
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        int screenShort = Math.min(screenResolution.x, screenResolution.y);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // The camera's current size is kept when it reports no supported sizes.
        Camera.Size best = parameters.getPreviewSize();
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Example: for a 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores 640 +
                // 360 = 1000. On a tie the size listed first wins.
                int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return new Point(best.width, best.height);
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                // arg1 and arg2 carry the landscape width and height, which DecodeHandler swaps
                // after turning.
                previewHandler.obtainMessage(previewMessage, cameraResolution.x,
                        cameraResolution.y, data).sendToTarget();
                // Cleared after sending, so only one frame goes out per request.
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                // The delay spaces focus runs; CaptureActivityHandler then asks for focus again
                // while scanning.
                autoFocusHandler.sendMessageDelayed(
                        autoFocusHandler.obtainMessage(autoFocusMessage, success),
                        AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };
}
