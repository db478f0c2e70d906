/*
 * Robolectric tests of the QR scan screen, fed a QR code drawn into a single fake camera frame.
 * The package test opens the scanner from the add dialog's "从电脑导入" entry, shows a showPackage
 * link, expects QrCodeActivity to finish with RESULT_OK, passes that result back to MainActivity,
 * and waits for the server to hold a list named "喵星人日常" for the user. The refusal test shows plain
 * text and expects the "扫码失败!" toast while the screen stays open. startScanning has to come before
 * showToCamera: it creates the preview surface, and showToCamera then reads the Camera held in
 * CameraManager's private camera field and pushes the frame through its preview callback.
 */
package com.bellatec.facehub.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.codescan.QrCodeActivity;
import com.bellatec.facehub.codescan.camera.CameraManager;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.ui.dialog.AddEmoticonDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Adding emoticons by scanning the QR code of a package shown on the web page. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Test
    public void scannedPackageLinkCollectsThePackage() throws Exception {
        AppTestSupport.startServer();
        AddEmoticonTest.login("13900001301");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        Intent scan = openScanFromAddDialog(main);

        QrCodeActivity qr = startScanning(scan);
        showToCamera(qr, "http://www.scan.example/showPackage/pk01");
        // The scan screen must close by itself once it has decoded the link.
        AppTestSupport.await(qr::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        // The result goes back to MainActivity with the same scan intent and the intent
        // QrCodeActivity set, just as Android returns a startActivityForResult answer.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        String userId = FacehubApi.getApi().getUser().getId();
        AppTestSupport.await(() -> listNames(userId).contains("喵星人日常"));
    }

    @Test
    public void codeThatIsNoPackageLinkIsRefused() throws Exception {
        AppTestSupport.startServer();
        // Started directly and without a login, since refusing the code needs neither the dialog
        // nor a user.
        QrCodeActivity qr = startScanning(new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class));
        showToCamera(qr, "just some text");
        AppTestSupport.await(() -> "扫码失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(qr.isFinishing());
    }

    /** The Collect tab's "add emoticon" dialog, its "from the computer" entry. */
    private static Intent openScanFromAddDialog(MainActivity main) {
        AddEmoticonDialog dialog = new AddEmoticonDialog();
        dialog.setContext(main);
        // executePendingTransactions commits the show, so getDialog() returns the created dialog
        // for the click below.
        dialog.show(main.getSupportFragmentManager(), null);
        main.getSupportFragmentManager().executePendingTransactions();
        AppTestSupport.withText(dialog.getDialog(), "从电脑导入").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The entry must start QrCodeActivity for result under MainActivity.SCANNING_REQUEST_CODE;
        // the returned intent is reused to start the scanner.
        assertEquals(MainActivity.SCANNING_REQUEST_CODE, started.requestCode);
        assertEquals(QrCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Opens the scan screen on a phone set to silent (no beep, only vibration); the system then creates its preview surface. */
    private static QrCodeActivity startScanning(Intent intent) {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) qr.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric's fake holder does not announce the surface by itself, so each registered
        // callback gets surfaceCreated here; the callbacks are copied to an array first, so one
        // that changes the holder's list while it runs cannot break the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return qr;
    }

    /** Hands the camera one preview frame (YUV, landscape) that shows a QR code with this text. */
    private static void showToCamera(QrCodeActivity qr, String text) throws Exception {
        // The camera sits in a private field, so reflection reads it from the CameraManager
        // instance.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;   // landscape frame; the screen sees it turned: h wide, w high
        // The code is half the shorter edge; with a 640 by 480 preview, side is 240, left is (480
        // - 240) / 2 = 120 and top is (640 - 240) / 2 = 200.
        int side = Math.min(w, h) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // w * h luminance bytes followed by half as many colour bytes; only the luminance part is
        // filled and the colour part stays zero.
        byte[] frame = new byte[w * h * 3 / 2];
        int left = (h - side) / 2, top = (w - side) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Turning the landscape frame to portrait maps pixel (x, y) to column h - 1 - y
                // and row x, then shifts by the margins; with the numbers above, x = 200 and y =
                // 359 give column 0 and row 0, the code's top-left module.
                int col = h - 1 - y - left, row = x - top;     // where this pixel lands on the portrait screen
                boolean dark = col >= 0 && row >= 0 && col < side && row < side && code.get(col, row);
                // Dark modules are 0 and everything else 255; the cast stores 255 as the byte -1,
                // which reads back as 255 when treated as unsigned luminance.
                frame[x + y * w] = (byte) (dark ? 0 : 255);
            }
        }
        // The frame is delivered to whatever preview callback the scanner registered on the shadow
        // camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @SuppressWarnings("unchecked")
    private static List<String> listNames(String userId) {
        List<String> names = new java.util.ArrayList<>();
        // Collects the names of all the user's lists on the server, in the server's order.
        for (Map<String, Object> l : StubServer.lists(userId)) names.add((String) l.get("name"));
        return names;
    }
}
