/*
 * Lets the user crop an image into an avatar and upload it. The source path arrives as the "path"
 * intent extra; once it is shown to exist and to decode, the bitmap goes into ClipImageLayout.
 * startUpLoad wires the clip button only when storage read permission is available, either
 * directly in onCreate or after the permission answer. A click crops, scales and saves the result
 * on a background thread. It then uploads the file and returns the saved path and the server's
 * avatar URL to the caller through setResult.
 */
package com.bellatec.facehub.ui.activitiy;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.ui.view.ClipImageLayout;
import com.bellatec.facehub.utils.ImageTools;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.ViewUtils;

import java.io.File;

public class ClipActivity extends Activity {
    private ClipImageLayout mClipImageLayout;
    private String path;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipimage);
        loadingDialog=new ProgressDialog(this);
        loadingDialog.setTitle("请稍后...");
        path = getIntent().getStringExtra("path");
        Log.d("hehe", "path:" + path);
        // A missing or nonexistent path stops setup here with a toast; the layout never receives a
        // bitmap and the clip button is not wired.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 600 by 600 is passed as the target size for decoding; a null result means the file could
        // not be decoded.
        Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);

        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setBitmap(bitmap);
        // Runtime permission checks exist only from API 23; on older versions the permission is
        // granted at install, so the button is wired straight away.
        if(Build.VERSION.SDK_INT >= 23){
            int checkResult = ContextCompat.checkSelfPermission(ClipActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(checkResult != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(ClipActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                // In this branch startUpLoad runs later, from onRequestPermissionsResult, once the
                // user grants access.
                return;
            }else {
                startUpLoad();
            }
        }else {
            startUpLoad();
        }
        findViewById(R.id.back_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage request made in
     * onCreate.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 123;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startUpLoad();
                } else {
                    Toast.makeText(this, "WRITE_EXTERNAL_STORAGE Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only wires the clip button; nothing is cropped or uploaded until it is clicked. Cropping,
     * scaling and the file write run on a new thread so the UI stays responsive, and the upload
     * call is handed back through ViewUtils.post. loadingDialog stays up until one of the upload
     * callbacks dismisses it.
     */
    public void startUpLoad() {
        findViewById(R.id.id_action_clip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadingDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = mClipImageLayout.clip();
                        bitmap = ImageUtils.zoomImage(bitmap);
                        // The crop is saved under ClipHeadPhoto/cache in the external storage
                        // root, which is why storage permission is checked before this button is
                        // wired.
                        String filePath = Environment.getExternalStorageDirectory() + "/ClipHeadPhoto/cache";
                        File file = ImageTools.savePhotoToSDCard(bitmap, filePath);
                        // This local path is the saved crop, and for the rest of the handler it
                        // hides the field of the same name that holds the source image.
                        final String path = file.getAbsolutePath();
                        LogEx.fastLog("@@@@ upload avatar path:" + path);
                        LogEx.fastLog("@@ 压缩后--> width:" + bitmap.getWidth() + " height:" + bitmap.getHeight() + " bytes:" + bitmap.getByteCount());
                        ViewUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                FacehubApi.getApi().getUser().uploadAvatar(path, new ResultHandlerInterface() {
                                    @Override
                                    public void onResponse(Object o) {
                                        Toast.makeText(ClipActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        Intent intent = new Intent();
                                        LogEx.fastLog("@@ clip path:" + path + " --response:" + o);
                                        intent.putExtra("path", path);
                                        // The string form of the upload response is returned as
                                        // the new avatar URL, next to the local file path.
                                        intent.putExtra("avatar_url",o.toString());
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        LogEx.fastLog("@@ 上传头像失败："+e);
                                        Toast.makeText(ClipActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        Intent intent = new Intent();
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });
    }

}
