/*
 * Runs a camera QR scan screen: the activity opens the camera once its preview surface exists,
 * lets a CaptureActivityHandler decode frames, and receives each decoded Result in handleDecode.
 * Results matching one of three link prefixes go back to the caller through setResult, and the
 * activity finishes; any other result shows a failure toast. Every result is also passed to the
 * nested QrDecodeHandler. On a background thread it writes results starting with "lic" to a file,
 * toasts the outcome, and one second later asks the capture handler to restart preview and
 * decoding. onResume and onPause pair start and stop, so the camera is held only while the screen
 * is in the foreground.
 */
package com.bellatec.facehub.codescan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.R;
import com.bellatec.facehub.codescan.camera.CameraManager;
import com.bellatec.facehub.codescan.decoding.InactivityTimer;
import com.bellatec.facehub.codescan.util.Utils;
import com.bellatec.facehub.codescan.viewScan.QrCodeScanView;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.utils.TouchEffect;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Vector;

public class QrCodeActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private static final String SCAN = "scan";
    private String mCharacterSet;
    private boolean mHasSurface;
    /**
     * Guards setMargin so the layout adjustment is applied once per activity instance.
     */
    private boolean isSet=false;//guideview的margintop是否设置过了
    private Vector<BarcodeFormat> mDecodeFormats;
    private boolean mPlayBeep;
    private boolean mVibrate;
    private CaptureActivityHandler mCaptureHandler;
    private SurfaceView mSurfaceView;
    private QrCodeScanView mViewfinderView;
    private ImageView mBtnBack;
    private TextView mTitleView;
    private MediaPlayer mMediaPlayer;
    private InactivityTimer mInactivityTimer;
    private QrDecodeHandler mDecoderHandler;
    /**
     * Tracks whether the guide overlay is visible; showCloseGuide flips it on each call.
     */
    private boolean checkingGuide = false;
    private static final boolean hasShowScanGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while scanning, since the preview needs the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_news_code_scan);
        // CameraManager must be initialised before start or initCamera call CameraManager.get().
        CameraManager.init(getApplication());
        initViews();
        mHasSurface = false;
        mInactivityTimer = new InactivityTimer(this);
        if (mDecoderHandler == null) {
            mDecoderHandler = new QrDecodeHandler(this);
        } else {
            mDecoderHandler.setTarget(this);
        }
    }

    /**
     * Shows the scan guide automatically only on the first visit, recorded in the private "guide"
     * preferences. callOnClick triggers whatever click handler help_button has. apply writes the
     * flag asynchronously, so the guide is not shown again on later visits.
     */
    private void autoShowScanGuide() {
        SharedPreferences sharedPref = getSharedPreferences("guide", Context.MODE_PRIVATE);
        Boolean hasShownGuide = sharedPref.getBoolean("hasShownScanGuide", false);
        if (!hasShownGuide) {
            findViewById(R.id.help_button).callOnClick();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("hasShownScanGuide", true);
            editor.apply();
        }

    }

    private void initViews() {
        mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        mBtnBack = (ImageView) findViewById(R.id.back);
        mViewfinderView = (QrCodeScanView) findViewById(R.id.viewfinder_view);
        mTitleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.help_button).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        autoShowScanGuide();
    }

    /**
     * Aligns the search frame and message text with the scan window drawn by mViewfinderView. The
     * top margin subtracts the title bar, textView3 and both text margins from the frame top. For
     * example, 600 − 120 − 30 − 50 − 20 = 380. The side padding is a fifth of the half-gap: (1080
     * − 700) / 2 / 5 = 38.
     */
    public void setMargin() {
        if (!isSet) {
            View v = findViewById(R.id.search_frame);
            LinearLayout.LayoutParams frameparams = (LinearLayout.LayoutParams)v.getLayoutParams();
            Log.v("hehe", "mViewfinderView.getFrameTop() : "+mViewfinderView.getFrameTop());
            frameparams.topMargin = mViewfinderView.getFrameTop() - findViewById(R .id.common_title).getHeight() -
                    getResources().getDimensionPixelSize(R.dimen.text_margin1) - findViewById(R.id.textView3).getHeight() -
                    getResources().getDimensionPixelSize(R.dimen.text_margin2);
            int padding = (int) ((findViewById(R.id.tv_decode_msg).getWidth() - mViewfinderView.getFrameSize()) / 2. / 5 * 1.);
            findViewById(R.id.tv_decode_msg).setPadding(padding, 0, padding, 0);
            isSet = true;
        }
    }

    /**
     * Toggles the guide overlay and its dismiss view together, and swaps the help icon between its
     * open and close images so the button reflects the current state.
     */
    public void showCloseGuide(View view){
        if (checkingGuide) {
            findViewById(R.id.guide_scan).setVisibility(View.GONE);
            findViewById(R.id.I_see).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.help_button)).setImageResource(R.drawable.scan_help);
            checkingGuide = false;
        } else {
            findViewById(R.id.guide_scan).setVisibility(View.VISIBLE);
            findViewById(R.id.I_see).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.help_button)).setImageResource(R.drawable.scan_help_close);
            checkingGuide = true;
        }
    }

    /**
     * Opens the default camera directly, logging the failure and returning null if the camera is
     * busy or unavailable.
     */
    public static Camera getCameraInstance()
    {
        Camera c = null;
        try
        {
            c = Camera.open();
        }
        catch (Exception e)
        {
            Log.d("TAG", "Error is " + e.getMessage());
        }

        return c;
    }

    @Override
    protected void onResume() {
        super.onResume();
        start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stop();
    }

    @Override
    protected void onDestroy() {
        // Shuts down the inactivity timer before the activity is torn down.
        mInactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Called with each decoded barcode. It resets the inactivity timer and gives beep and
     * vibration feedback, then routes by prefix. The second branch strips the share prefix and
     * returns only the remainder, with a "collect" flag set to "true".
     */
    public void handleDecode(Result result, Bitmap barcode) {
        mInactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultStr = result.getText();
        Log.v("hehe", "扫码结果 : " + resultStr);

        /*
        * 根据获取的结果判断扫码的处理，预留分享链接
        * */
        if (resultStr.startsWith("http://scan.example") || resultStr.startsWith("http://203.0.113.10")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultStr);
            intent.putExtra("bundle", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else if(resultStr.startsWith("http://www.scan.example/showPackage/")){
            String share = "http://www.scan.example/showPackage/";
            try{
                resultStr = resultStr.substring(share.length(),resultStr.length());
            }catch (Exception e){

            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("collect", "true");
            bundle.putString("result", resultStr);
            intent.putExtra("bundle", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            Toast.makeText(QrCodeActivity.this, "扫码失败!", Toast.LENGTH_SHORT).show();
        }
        // Runs for every branch, including after finish, so the decode handler can save the text
        // and schedule a decode restart.
        mDecoderHandler.sendMsg(QrDecodeHandler.MSG_HANDLE_RESULT, resultStr);

    }


    /**
     * If the surface already exists, the camera opens at once. Otherwise this activity registers
     * as the surface callback and surfaceCreated opens it later.
     */
    private void start() {
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        if (mHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        mDecodeFormats = null;
        mCharacterSet = null;

        mPlayBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is suppressed whenever the ringer is in silent or vibrate mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mPlayBeep = false;
        }
        initBeepSound();
        mVibrate = true;
    }

    /**
     * Stops the capture handler before the camera driver is closed. Nulling it lets the next
     * resume build a fresh handler in initCamera.
     */
    private void stop() {
        if (mCaptureHandler != null) {
            mCaptureHandler.quitSynchronously();
            mCaptureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * If the driver fails to open, the method returns without creating a capture handler, so no
     * decoding happens until the next attempt.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (mCaptureHandler == null) {
            mCaptureHandler = new CaptureActivityHandler(this, mDecodeFormats,
                    mCharacterSet);
        }
    }

    // Surface创建后初始化相机
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first creation after the surface was absent.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next start wait for surfaceCreated again.
        mHasSurface = false;
    }

    public QrCodeScanView getViewfinderView() {
        return mViewfinderView;
    }

    /**
     * Returns null while paused or when the camera failed to open.
     */
    public Handler getHandler() {
        return mCaptureHandler;
    }

    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }

    /**
     * Holds the activity through a WeakReference, so pending delayed messages do not keep it
     * alive. Messages arriving after it is collected are dropped.
     */
    static class QrDecodeHandler extends Handler {
        public static final int MSG_HANDLE_RESULT = 0x100;
        public static final int MSG_SAVE_RESULT = 0x110;
        public static final int MSG_RESTART_DECODE = 0x120;

        private WeakReference<QrCodeActivity> mTarget;

        private Toast mToast;

        public QrDecodeHandler(QrCodeActivity target) {
            mTarget = new WeakReference<QrCodeActivity>(target);
        }

        /**
         * Rebinds the handler to a new activity instance, clearing the old reference first.
         */
        public void setTarget(QrCodeActivity target) {
            mTarget.clear();
            mTarget = new WeakReference<QrCodeActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QrCodeActivity activity = mTarget.get();
            if (activity == null) {
                return;
            }
            Object obj = msg.obj;
            switch (msg.what) {
                case MSG_HANDLE_RESULT:
                    if (obj != null && obj instanceof String) {
                        String res = (String) obj;
                        saveResult(activity, res);
                    }
                    // Restarts decoding one second after every result, whether or not it was
                    // saved.
                    sendMsgDelayed(MSG_RESTART_DECODE, null, 1000);
                    break;
                case MSG_SAVE_RESULT:
                    String info;
                    if (obj != null && obj instanceof String) {
                        info = (String) obj;
                    } else {
                        info = "something wrong!";
                    }
                    // Reuses one Toast, so repeated save messages update the same toast instead of
                    // stacking new ones.
                    if (mToast != null) {
                        mToast.setText(info);
                    } else {
                        mToast = Toast.makeText(activity, info, Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                    break;
                case MSG_RESTART_DECODE:
                    // The capture handler is null after onPause, so a restart that arrives while
                    // paused is ignored.
                    if (activity.mCaptureHandler != null) {
                        activity.mCaptureHandler.restartPreviewAndDecode();
                    }
                    break;
            }

        }

        /**
         * Saves only non-empty results that start with "lic" and split into at least three "/"
         * parts. For example, "lic/a/b" is saved, while "lic/a" is ignored. The file is written
         * off the main thread under external storage in a folder named after the package.
         */
        private void saveResult(Activity activity, final String res) {
            if (TextUtils.isEmpty(res) || !res.startsWith("lic")) return;
            String[] splites = res.split("/");
            if (splites.length >= 3) {
                final Activity myActivity = activity;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder pathBuilder = new StringBuilder();
                        pathBuilder.append(Environment.getExternalStorageDirectory().getPath())
                                .append(File.separator).append(myActivity.getPackageName());

                        String filePath = pathBuilder.toString();
                        Utils.saveSnToSdcard(filePath, getSuggestExportFileName(res), res);
                        // Posted from the worker thread; the Handler delivers it on the looper it
                        // was created on.
                        sendMsg(MSG_SAVE_RESULT, "License保存成功！");
                    }
                }).start();
            }
        }

        /**
         * Derives the file name from an MD5 of a fixed header line plus the serial text, encoded
         * as UTF-8. The first 16 hex characters of the digest string are kept, then ".license" is
         * appended, so identical serials map to the same file name.
         */
        private String getSuggestExportFileName(String sn) {
            StringBuilder snBuilder = new StringBuilder();
            String line = "==Trainman License export==:\r\n";
            snBuilder.append(line).append(sn);
            byte[] snBytes = null;
            try {
                snBytes = snBuilder.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[]rowBytes = Utils.calc_MD5(snBytes);
            String snMD5String = Utils.bytesToHexString(rowBytes);

            String fileMD5 = snMD5String.substring(0, 16);

            StringBuilder fileNameBuilder = new StringBuilder();
            fileNameBuilder.append(fileMD5)
                    .append(".license");

            return fileNameBuilder.toString();
        }

        /**
         * Both senders wrap the type and payload in a new Message. The delayed variant is used for
         * the restart timer.
         */
        public synchronized void sendMsg(int msgType, Object msgObj) {
            Message msg = new Message();
            msg.what = msgType;
            msg.obj = msgObj;
            sendMessage(msg);
        }

        public synchronized void sendMsgDelayed(int msgType, Object msgObj, long delayMillis) {
            Message msg = new Message();
            msg.what = msgType;
            msg.obj = msgObj;
            sendMessageDelayed(msg, delayMillis);
        }

    }

    /**
     * Prepares the beep player once, and only when beeping is allowed. On IOException the player
     * is dropped, so playBeepSoundAndVibrate skips sound but still vibrates.
     */
    private void initBeepSound() {
        if (mPlayBeep && mMediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                                                                               R.raw.beep);
            try {
                mMediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Plays the beep at a tenth of full volume on the music stream.
                mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                mMediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (mPlayBeep && mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms; mVibrate is set true on every start.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next scan's start() plays the beep from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };
}
