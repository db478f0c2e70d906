/*
 * Static helpers shared across the app: a login gate that opens a confirmation dialog, starting
 * the floating-window service, logging through Logger, bitmap work (white-background PNG export,
 * JPEG compression, circular cropping, sampled decoding), file copying, soft-keyboard hiding,
 * JSON-to-map conversion, and touch listeners that give press feedback. Several bitmap helpers
 * recycle the bitmap they are given, so callers must not use it afterwards. The decode helpers
 * share calculateInSampleSize, which picks a power-of-two downscale before the full decode.
 * isViewAnimating is a shared static flag that SetAnimatingRunnable clears.
 */
package com.bellatec.facehub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.ui.dialog.LoginConfirmDialog;
import com.bellatec.facehub.services.FloatWindowService;
import com.bellatec.facehub.ui.dialog.GoFloatingSettingDialogXiaomi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

//常用的方法集合。

public class HelpMethods {

	/**
	 * Shared mutable flag with no synchronization; SetAnimatingRunnable resets it to false.
	 */
	public static boolean isViewAnimating = false;
	public final static long DELAY_SHORT = 150L;

	public static boolean isLoginConfirmed(FragmentActivity activity){
		// Returns true without any UI when the user is logged in; otherwise it shows the login
		// dialog and returns false, so callers just return on false.
		if (FacehubApi.getApi().getUser().isLoginin() == true){
			return true;
		} else {
			new LoginConfirmDialog()
					.show(activity.getSupportFragmentManager(), null);
			return false;
		}
	}

	public static void showFloat(FragmentActivity activity){
		// The settings guide dialog is shown before the service starts, and the preference is
		// written after, so the "showFloat" flag is stored even if the user ignores the guide.
		autoGoSetting(activity);
		Intent intent = new Intent(activity, FloatWindowService.class);
		activity.startService(intent);
		SharedPreferences sharedPref=activity.getSharedPreferences("float", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPref.edit();
		editor.putBoolean("showFloat", true);
		// apply() writes the flag asynchronously, so readers in the same process see it at once
		// but the disk write may finish later.
		editor.apply();
	}

	//小米手机上弹出悬浮窗设置引导对话框
	private static void autoGoSetting(FragmentActivity activity){
		HelpMethods.fastLog("品牌 : " + Build.BRAND);
		String brand = Build.BRAND;

		// Exact string comparison against three spellings; any other capitalization of the brand
		// skips the dialog.
		if (brand.equals("Xiaomi") || brand.equals("xiaomi") || brand.equals("xiaoMi")){
			GoFloatingSettingDialogXiaomi dialog = new GoFloatingSettingDialogXiaomi();
			dialog.setContext(activity);
			dialog.show(activity.getSupportFragmentManager(), "hehe");
		}
	}


	public static Emoticon.Size getAutoSizeByNetType(){
		// The result comes from the FacehubApi.NetworkType_2 field: FULL only when it equals Wifi,
		// MEDIUM for any other value, null included.
		FacehubApi.NetworkType type = FacehubApi.NetworkType_2;
		return type == FacehubApi.NetworkType.Wifi ?
				Emoticon.Size.FULL : Emoticon.Size.MEDIUM;
	}

	//常用LOG方法
	public static void fastLog(String content) {
		Logger.v("hehe", content);
	}

	//ERROR的log
	public static void fastLogE(String content, Exception e) {
		// Appends the exception's toString to the message and logs it at error level.
		fastLog(content + " : " + e.toString(), LogType.E);
	}

	public enum LogType {V, D, W, E, I}

	/**
	 * Every exception thrown by Logger is caught and dropped here, so logging never fails the
	 * caller.
	 */
	public static void fastLog(String content, LogType type) {
		try {
			switch (type) {
				case V:
					Logger.v("hehe", content);
					break;
				case D:
					Logger.d("hehe", content);
					break;
				case W:
					Logger.w("hehe", content);
					break;
				case E:
					Logger.e("hehe", content);
					break;
				case I:
					Logger.i("hehe", content);
					break;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	//bitmap转PNG
	public static boolean bitmap2Png(Bitmap resource_bitmap, String output_path){

		boolean whether_success = true;

		Bitmap final_bitmap = null;
		FileOutputStream fileOutputStream = null;

		try {

			// A bitmap can report a null config; ARGB_8888 is then used as the fallback.
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			if (resource_bitmap.getConfig() != null){
				config = resource_bitmap.getConfig();
			}

			final_bitmap = Bitmap.createBitmap(resource_bitmap.getWidth(), resource_bitmap.getHeight(), config);

			Canvas canvas = new Canvas(final_bitmap);
			//设置背景颜色
			canvas.drawColor(Color.WHITE);
			// Drawing the source over a white fill turns transparent pixels white in the saved
			// PNG.
			canvas.drawBitmap(resource_bitmap, 0,0,null);
			fileOutputStream = new FileOutputStream(output_path);
			final_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during creation, drawing or writing makes the method return false; the
			// file at output_path may be partly written.
			whether_success = false;
			HelpMethods.fastLog("设置白色背景出错：" + e.toString(), HelpMethods.LogType.E);
		} finally {
			if (fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					HelpMethods.fastLog("设置白色背景文件关闭出错：" + e.toString(), HelpMethods.LogType.E);
				}
			}
		}

		try {
			// Both the caller's bitmap and the temporary copy are recycled whatever the outcome,
			// so resource_bitmap is unusable after this call.
			resource_bitmap.recycle();
			assert final_bitmap != null;
			final_bitmap.recycle();
		} catch (Exception e) {
			e.getStackTrace();
		}

		return whether_success;
	}

	//压缩bitmap
	public static byte[] compressBitmapToArray(String imagePath, int desired_width, int dest_quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Decodes downsampled first, so the JPEG width is at least desired_width when the source
		// was wider; dest_quality is the JPEG quality from 0 to 100.
		Bitmap newSizeBitmap = decodeSampledBitmapFromResource(imagePath, desired_width);
		newSizeBitmap.compress(Bitmap.CompressFormat.JPEG, dest_quality, baos);
		byte[] fuck_byte = baos.toByteArray();
		// The decoded bitmap is recycled after encoding, since only the byte array is returned.
		newSizeBitmap.recycle();
		return fuck_byte;
	}

	public static void copyFile(String oldPathString, String newPathString) throws IOException {
		File oldLocation = new File(oldPathString);
		File newLocation = new File(newPathString);
		// Converts the paths to File objects and delegates, so both overloads have the same checks
		// and errors.
		copyFile(oldLocation, newLocation);
	}

	public static void copyFile(File oldLocation, File newLocation) throws IOException {

		// A missing source throws instead of creating an empty destination.
		if ( oldLocation.exists( )) {
			BufferedInputStream  reader = new BufferedInputStream(new FileInputStream(oldLocation));
			// Passing false for append truncates any existing destination file.
			BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(newLocation, false));
			try {
				byte[]  buff = new byte[8192];
				int numChars;
				// Copies in 8 KB chunks until read returns -1 at end of file.
				while ( (numChars = reader.read(  buff, 0, buff.length ) ) != -1) {
					writer.write( buff, 0, numChars );
				}
			} catch( IOException ex ) {
				// The original exception is replaced by one that names both paths.
				throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
			} finally {
				if ( reader != null ){
					try {
						// The writer is closed, flushing its buffer, before the reader; a reader
						// close failure is ignored.
						writer.close();
					} finally {
						try {
							reader.close();
						} catch (IOException ex){
							;
						}
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
		}
	}

	//设置标题设置
	public static void stylizeTitle(TextView title_text_view){
		title_text_view.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		title_text_view.getPaint().setFakeBoldText(true);
	}


	//隐藏输入法
	public static void hideInputMethod(View view){
		try{
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.getStackTrace();
			fastLog("Hide Input Method Error." + "Detail : " + e.toString());
		}
	}

	//以圆形显示图片

	public static void displayCircleImage(ImageView imageView, int ResourceId) {
		// Radius 1000 is larger than half the side of typical avatar images, so the rounded
		// corners meet and the image is drawn round.
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .showImageForEmptyUri(R.drawable.default_cover)
                .showImageOnLoading(R.drawable.default_cover)
                .cacheInMemory(true)
                .build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageViewAware wraps the view for ImageLoader; the default cover image shows while
		// loading and for an empty URI.
		ImageAware imageAware = new ImageViewAware(imageView, false);
		String imagePath = "drawable://" + ResourceId;
		imageLoader.displayImage(imagePath, imageAware, options);

	}
	public static void displayCircleImage(ImageView imageView, String path) {
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .showImageForEmptyUri(R.drawable.default_cover)
                .showImageOnLoading(R.drawable.default_cover)
                .cacheInMemory(true)
                .build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageAware imageAware = new ImageViewAware(imageView, false);
		String imagePath = "file://" + path;
		imageLoader.displayImage(imagePath, imageAware, options);
	}




	//获取圆形位图
	//圆形bitmap
	public static Bitmap getCircleBitmap(Bitmap bb) {
		// turnBitmap2Circle already recycles bb; the recycle below is wrapped in try so it cannot
		// fail the call.
		Bitmap circle_bitmap = turnBitmap2Circle(bb, 0);
		try {
			bb.recycle();
		} catch (Exception e) {
			e.getStackTrace();
			fastLog("Error when RECYCLE BITMAP. getCircleBitmap.java ");
		}

		return circle_bitmap;
	}

	public static Bitmap getCircleBitmap(Resources resource, int resId) {
		Bitmap bb = BitmapFactory.decodeResource(resource, resId);
		return getCircleBitmap(bb);
	}

	public static Bitmap getCircleBitmap(Resources resource, int resId, int width) {
		// Decoded with power-of-two sampling first, so large resources are cropped at a reduced
		// size.
		Bitmap bb = HelpMethods.decodeSampledBitmapFromResource(resource, resId, width);
		return getCircleBitmap(bb);
	}

	public static Bitmap getCircleBitmap(Emoticon emoticon, Emoticon.Size size) {

		String filePath = emoticon.getFilePath(size);
		return getCircleBitmap(filePath);

	}

	public static Bitmap getCircleBitmap(Emoticon emoticon, Emoticon.Size size, int width) {
		String filePath = emoticon.getFilePath(size);
		Bitmap bb = decodeSampledBitmapFromResource(filePath, width);
		// Unlike the other overloads this calls turnBitmap2Circle directly, which recycles the
		// decoded bitmap itself.
		return turnBitmap2Circle(bb, 0);

	}

	public static Bitmap getCircleBitmap(String filepath) {
		Bitmap bb = BitmapFactory.decodeFile(filepath);
		return getCircleBitmap(bb);
	}

	//真正进行圆形转化的部分代码
	public static Bitmap turnBitmap2Circle(Bitmap bitmap, int outer_padding) {
		// The output keeps the source's full size; pixels outside the circle end up transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);


		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent so areas outside the circle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		// Radius is half the shorter side: a 200x100 bitmap gives a circle of radius 50 centered
		// at (100, 50), leaving 50-pixel strips at left and right transparent.
		int half_min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, half_min, paint);

		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, which crops the image
		// to the circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		try {
			// The input bitmap is recycled, so callers must use only the returned one.
			bitmap.recycle();
		} catch (Exception e) {
			fastLog("圆形bitmap出错 : " + e.toString());
		}
		return output;
	}

	//bitmap转BYTE[]
	public static byte[] bitmap2ByteArray(Bitmap bmp, Emoticon.Format format, boolean recycle){


		ByteArrayOutputStream output_stream = new ByteArrayOutputStream();


		// Every format is written as lossless PNG; the format argument does not change the output.
		switch (format){
			default:
				bmp.compress(Bitmap.CompressFormat.PNG, 100, output_stream);
				break;
		}

		byte[] return_byte_array =  output_stream.toByteArray();

		try {
			output_stream.close();
			// The bitmap is recycled only when asked, letting callers keep using it.
			if (recycle){
				bmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return return_byte_array;
	}

	//载入路径加速编码
	public static Bitmap decodeSampledBitmapFromResource(String path, int desired_minimum_width) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixel memory is
		// used.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, desired_minimum_width);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	//载入资源加速编码
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int desired_max_width) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the resource's size before picking a sample size.
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, desired_max_width);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The result is at least desired_max_width wide when the source was wider, despite the
		// parameter name.
		return BitmapFactory.decodeResource(res, resId, options);
	}


	//计算压缩比率
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth) {
		// Raw width of image
		final int width = options.outWidth;

		// A value of 1 means no downscaling; it stays 1 when the image is no wider than reqWidth.
		int inSampleSize = 1;

		if (width > reqWidth) {

			final int halfWidth = width / 2;

			// Double inSampleSize until half the width divided by it
			// is no larger than the requested width.
			while ((halfWidth / inSampleSize) > reqWidth) {
				// Doubles while half the width over the factor is above reqWidth: width 1000 and
				// reqWidth 200 give halfWidth 500, then 500 > 200 makes 2, 250 > 200 makes 4, 125
				// stops, so the decoded width is 250.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	//判断是不是中文字符

	public static boolean isChinese(char a) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(a);
		// Also returns true for general punctuation, CJK symbols and half/full-width forms, so
		// full-width commas and similar marks count.
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}


	//将JSON对象转化为Map

	public static Map<String, String> toMap(JSONObject object) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator keys = object.keys();
		// Declared outside the loop, so a key whose getString fails keeps the previous key's
		// value.
		String value = null;
		while (keys.hasNext()) {
			// Every value is converted with getString, so numbers and nested objects become their
			// string forms.
			String key = (String) keys.next();
			try {
				value = object.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put(key, value);

		}

		return map;
	}


	//按钮点击，透明度变化
	public static class OnTouchEffect1 implements View.OnTouchListener {
		/**
		 * Alpha used while pressed; 0.7 by default, set through the second constructor.
		 */
		private float alpha = 0.7f;
		public OnTouchEffect1(){}

		public OnTouchEffect1(float alpha){
			this.alpha = alpha;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(alpha);
			}

			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Opacity is restored on both up and cancel so a press that slides off the view
				// does not leave it dimmed.
				v.setAlpha(1.0f);
			}
			// Returning false leaves the event unconsumed, so click listeners still fire.
			return false;
		}
	}

	//按钮点击，颜色变化
	public static class OnTouchEffect2 implements View.OnTouchListener {

		public OnTouchEffect2(){}
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Multiplying by 0xffCCCCCC darkens each color channel of the background; the view
				// must have a background drawable.
				PorterDuffColorFilter greyFilter = new PorterDuffColorFilter(0xffCCCCCC, PorterDuff.Mode.MULTIPLY);
				v.getBackground().setColorFilter(greyFilter);
			}

			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.getBackground().clearColorFilter();
			}
			return false;
		}
	}

    //按钮点击，颜色变化
    public static class OnTouchEffect3 implements View.OnTouchListener {

        public OnTouchEffect3(){}
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Replaces the background with a plain color, so any drawable background is lost
                // after release.
                v.setBackgroundColor(v.getResources().getColor(R.color.dark_alpha));
            }

            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(v.getResources().getColor(R.color.transparent));
            }
            return false;
        }
    }

	public static class SetAnimatingRunnable implements Runnable {

		@Override
		public void run() {
			// Run after an animation ends, so code reading isViewAnimating sees it as finished.
			HelpMethods.isViewAnimating = false;
		}
	}


    //把INTENT的信息输出到LOG里面
    public static void dumpIntent(Intent i){

        Bundle bundle = i.getExtras();
        // Logs nothing when the intent has no extras; each extra is logged at error level with its
        // key and value.
        if (bundle != null){
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e("hehe", "Dumping Intent start");
            while (it.hasNext()){
                String key = it.next();
                Log.e("hehe", "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e("hehe", "Dumping Intent end");
        }
    }

}
