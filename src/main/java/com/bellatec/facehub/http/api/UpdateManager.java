/*
 * Checks the server for a newer app version and decides whether to show an update dialog. update
 * asks FacehubApi for a Version and compares its versionCode with the installed one. If the
 * server's code is higher, it shows an UpdateDialog: the download button opens the version URL or
 * the app market, and the ignore button records that versionCode in shared preferences. Automatic
 * checks that aren't forced skip any version at or below the recorded one.
 */
package com.bellatec.facehub.http.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.ui.dialog.UpdateDialog;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.List;

/**
 * 自动更新 管理
 */
public class UpdateManager {

	/**
	 * @param isManualUpdate 是否为 手动更新
	 */
    public static void update(final Context context, final boolean isManualUpdate) {
        FacehubApi.getApi().getVersionFromServer(new ResultHandlerInterface() {
			@Override
			public void onResponse(Object obj) {
				final Version newVersion = (Version) obj;
				int oldVersionCode = UtilMethods.getPackageInfo(context).versionCode;
				// An installed code equal to or above the server's counts as current, and only a
				// manual check tells the user so.
				if (oldVersionCode >= newVersion.versionCode) { // 最新
					if (isManualUpdate) ViewUtils.toast(context, context.getString(R.string.update_newest));
				} else { // →否→ 是否需要强制更新 → 否 → 版本是否忽略
					// Forced or manual updates show a dialog with setCanIgnore(false) and never
					// consult the ignored version.
					if (newVersion.forceUpdate || isManualUpdate) { // → 强制更新 或 手动更新
						// 弹框 : 不可忽略
						UpdateDialog updateDialog = new UpdateDialog();
						updateDialog.setCanIgnore(false);
						updateDialog.setData(newVersion, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onDownloadClick(newVersion);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onIgnoreClick(newVersion);
							}
						});
						updateDialog.show(context);
					} else { // → 弹框 : 可忽略
						// With ignored version 12, a server version of 12 is skipped and 13 is
						// shown; the default of -1 lets any version through until one is ignored.
						if (getIgnoredVersion(context) >= newVersion.versionCode) return;
						UpdateDialog updateDialog = new UpdateDialog();
						updateDialog.setCanIgnore(true);
						updateDialog.setData(newVersion, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onDownloadClick(newVersion);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onIgnoreClick(newVersion);
							}
						});
						updateDialog.show(context);
					}
				}
			}

			private void onDownloadClick(Version newVersion) {
				// http(s) url 用 url 下载 , 否则去应用市场
				String url = newVersion.url;
				// Only http and https URLs are opened, wrapped in a chooser; if no activity
				// resolves the chooser the app market opens instead, and any other scheme goes
				// straight to the market.
				if (url.startsWith("http://") || url.startsWith("https://")) { // url
                    Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					intent = Intent.createChooser(intent, "请选择下载方式");
					List<ResolveInfo> activities = context.getPackageManager()
						.queryIntentActivities(intent, 0);
					if (activities.size() > 0) {
						context.startActivity(intent);
					} else {
						Logger.e("hehe",
							"自动更新 , 跳转 apk 下载失败 ! \n下载 Url : " + url);
						UtilMethods.goMarket(context);
					}
				} else { // market
					UtilMethods.goMarket(context);
				}
			}

			private void onIgnoreClick(Version newVersion) {
				// save version code
				setIgnoredVersion(context, newVersion.versionCode);
			}

			@Override
			public void onError(Exception e) {
				// Errors are only logged; no dialog or toast appears, even for a manual check.
				e = new Exception("GetVersionFromServer 出错 : " + e);
				Logger.e("hehe", e + "");
			}
		});
    }

	/**
	 * @param context Context
	 * @return ignored versionCode , default is -1
	 */
    private static int getIgnoredVersion(Context context) {
        SharedPreferences shared = context.getSharedPreferences("hehe", Context.MODE_PRIVATE);
        return shared.getInt("ignored_version", -1);
    }

	/**
	 * @param context Context
	 * @param versionCode ignored versionCode
	 */
    private static void setIgnoredVersion(Context context, int versionCode) {
        SharedPreferences shared = context.getSharedPreferences("hehe", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putInt("ignored_version", versionCode);
        edit.apply();
    }

}
