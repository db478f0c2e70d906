/*
 * Keeps the floating window's on/off state in the "float" SharedPreferences file under the keys
 * "showFloat" and "hassetfloat", and drives the services and dialogs that follow from that state.
 * turnOnFloat starts FloatWindowService, may open a device-specific overlay-permission dialog, and
 * then writes both keys true. turnOffFloat stops the accessibility service when the build allows
 * it, removes the small window, and writes both keys false. WatchingAccessibilityService reads
 * isFloatSet2Show and isChatAppName on every event, so the preference written here decides whether
 * that service shows the window. startWatchingAccessingFloat asks the user to enable accessibility
 * while that service has no connected instance.
 */
package com.bellatec.facehub.floatingWindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.services.FloatWindowService;
import com.bellatec.facehub.ui.dialog.GoFloatingAuthSettingDialog;
import com.bellatec.facehub.ui.dialog.GoFloatingSettingDialogHuaWei;
import com.bellatec.facehub.ui.dialog.GoFloatingSettingDialogXiaomi;
import com.bellatec.facehub.utils.ViewUtils;

public class FloatUtilsEx {

    private static boolean hasSetFloat = false;
    private static boolean floatSetShow = false;
    private static boolean isAdvanced = false;


    /**
     * 是否使用辅助功能服务.
     */
    public static boolean isAdvanceServiceAvailable(Context context){
        // Reads a boolean resource, so the answer is fixed by the build's resources and is not a
        // per-user setting.
        return context.getResources().getBoolean(R.bool.use_accessibility_service);
    }


	public static boolean hasSetFloat(Context context){
		SharedPreferences mPref = context.getApplicationContext().getSharedPreferences("float", Context.MODE_PRIVATE);
		// Defaults to false, so until turnOnFloat has run the window counts as never set.
		return mPref.getBoolean("hassetfloat", false);
	}

	public static boolean isFloatSet2Show(Context context){
		SharedPreferences mPref = context.getApplicationContext().getSharedPreferences("float", Context.MODE_PRIVATE);
		// Defaults to true, unlike "hassetfloat", so a fresh install counts as wanting the window
		// until turnOffFloat writes false.
		return mPref.getBoolean("showFloat", true);
	}

	public static boolean isAdvanced(Context context){
		// True only when the preference says show and the accessibility service is connected;
		// getInstance is non-null only between onServiceConnected and onUnbind.
		return isFloatSet2Show(context) && WatchingAccessibilityService.getInstance() != null;
	}


	public static void turnOnFloat(Context context){
		Intent intent = new Intent(context, FloatWindowService.class);
		context.startService(intent);
		// autoGoSetting reads "hassetfloat" before the writes below, so below API 23 the first
		// call still sees false and offers the settings dialog, while later calls skip it.
		autoGoSetting(context);
		SharedPreferences mPref = context.getSharedPreferences("float", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putBoolean("showFloat", true);
		mEditor.putBoolean("hassetfloat", true);
		mEditor.apply();
	}

	public static void turnOffFloat(Context context){
		// The accessibility service is stopped only when the resource flag enables it; the small
		// window is removed either way.
		if(isAdvanceServiceAvailable(context)){
			Intent intent = new Intent(context, WatchingAccessibilityService.class);
			context.stopService(intent);
		}


		MyWindowManager.removeSmallWindow(context);
		SharedPreferences mPref = context.getSharedPreferences("float", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putBoolean("showFloat", false);
		mEditor.putBoolean("hassetfloat", false);
		mEditor.apply();
	}

    public static boolean isChatAppName(String pn){
        if(pn==null)
            return false;
        // An exact, case-sensitive match against five fixed package names; an empty string or any
        // other name returns false.
        if(pn.equals("com.tencent.mobileqq")?true:
                pn.equals("com.tencent.mobileqqi")?true:
                        pn.equals("com.tencent.qq.kddi")?true:
                                pn.equals("com.tencent.qqlite")?true:
                                        pn.equals("com.tencent.mm")?true:
                                                false)
            return true;
        else return false;
    }

    public static void startWatchingAccessingFloat(final Context context, DialogInterface.OnClickListener onCancelClick){
        AlertDialog alertDialog;
	    // The dialog appears only while the service has no connected instance; once the service is
	    // connected this method does nothing.
	    if(WatchingAccessibilityService.getInstance() == null){
			AlertDialog.Builder builder =new AlertDialog.Builder(context,
			                                                     ViewUtils.getDialogThemeLight());
	        // Not cancelable, so the user must press one of the two buttons to close it.
	        builder.setCancelable(false);
			builder.setTitle(R.string.float_access_dialog_title);
			builder.setMessage(R.string.dialog_enable_accessibility_msg);
			builder.setPositiveButton(R.string.dialog_enable_accessibility_positive_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction("android.settings.ACCESSIBILITY_SETTINGS");
					// From an Activity the settings screen is started for result with request code
					// 0, so that activity's onActivityResult runs on return; any other context
					// gets a plain start.
					if(context instanceof Activity){
						((Activity)context).startActivityForResult(intent,0);
					}else {
						context.startActivity(intent);
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, onCancelClick);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

    /**判断是否需要自动跳转到浮窗设置页面.*/
	private static boolean noNeed2GoSettings(Context context){
	    // On API 23 and above the system overlay permission decides; below 23 there is no such
	    // check, so the stored "hassetfloat" flag is used instead.
	    return (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(context))
                ||
                (Build.VERSION.SDK_INT < 23 && FloatUtilsEx.hasSetFloat(context));
    }

	private static void autoGoSetting(Context context){
	    if(noNeed2GoSettings(context))
	        return;

        LogEx.fastLog("品牌 : " + Build.BRAND);

        String brand = Build.BRAND; //获取手机品牌字符串.
        // The brand is matched in three spellings, while the next branch tests the manufacturer
        // instead. Every branch casts context to FragmentActivity to show a DialogFragment, so
        // callers must pass one whenever permission is not yet granted; any other context throws
        // ClassCastException.
        if(brand.equals("Xiaomi") || brand.equals("xiaomi") || brand.equals("xiaoMi")){ //小米手机.
            GoFloatingSettingDialogXiaomi dialog = new GoFloatingSettingDialogXiaomi();
            dialog.setContext(context);
            dialog.show(((FragmentActivity)context).getSupportFragmentManager(),"miui_set_float");
        }else if(Build.MANUFACTURER.equals("HUAWEI") || Build.MANUFACTURER.equals("HuaWei")){ //华为手机.
            // For this manufacturer a dialog is shown only above API 17; at 17 or below nothing is
            // shown.
            if(Build.VERSION.SDK_INT > 17){
                GoFloatingSettingDialogHuaWei dialog = new GoFloatingSettingDialogHuaWei();
                dialog.setContext(context);
                dialog.show(((FragmentActivity)context).getSupportFragmentManager(),"huawei_set_float");
            }
        }else{
            // Other devices get the generic dialog only on API 21 and up; older ones get none.
            if(Build.VERSION.SDK_INT >= 21){  //5.0以上系统.
                GoFloatingAuthSettingDialog dialog = new GoFloatingAuthSettingDialog();
                dialog.setContext(context);
                dialog.show(((FragmentActivity)context).getSupportFragmentManager(),"lolipop_set_float");
            }
        }
    }

}
