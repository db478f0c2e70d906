/*
 * Wraps the Tencent QQ SDK for login, profile fetch, sharing to QQ and QZone, and opening a QQ
 * chat. Each public action creates a fresh Tencent instance in mTencent and hands the SDK a
 * BaseUiListener. That listener reads and clears the shared isLogin and getUserInfo flags to tell
 * a login result from a profile result from a share result. Login runs as a chain: getAuth, then
 * the login completion stores uid and token and calls getUserInfo, whose completion stores
 * nickname and avatar and posts an AuthEvent on the EventBus. Share outcomes go to a
 * QQSendInterface, and errors also post a failed AuthEvent and a NoQQEvent.
 */
package com.bellatec.facehub.http.qqapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.events.AuthEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.QQSendInterface;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.activitiy.QQTailActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQ
{
	/**
	 * Passed to every Tencent.createInstance call in this class.
	 */
	public static final String APPID = "YOUR_QQ_APP_ID";
	/**
	 * Replaced by each public action; the login branch of the listener reads the openId and access
	 * token from whichever instance was assigned last.
	 */
	private Tencent mTencent = null;
	/**
	 * Set by getAuth and cleared by the login's result (complete, error or cancel), so the first
	 * completion after login is treated as the login result.
	 */
	private boolean isLogin = false;
	/**
	 * Set by getUserInfo and cleared once its response is parsed or an error arrives, so the next
	 * completion is read as the profile JSON.
	 */
	private boolean getUserInfo = false;
	/**
	 * nickname and avatar come from the profile JSON, uid and token from the SDK after login; each
	 * stays null until the chain reaches its step.
	 */
	public String nickname;
	public String avatar;
	public String uid;
	public String token;

	/**
	 * Used as appName when shareEmoji takes the tail path; replaced by the stored value once
	 * getQQ_TAIL_NAME or setQQ_TAIL_NAME runs.
	 */
	private String QQ_TAIL_NAME = "面馆表情";
	
	/**
	 * Updates the cached field and persists the name under Constants.QQ_TAIL; apply writes
	 * asynchronously, so the field is what shareEmoji sees right away.
	 */
	public void setQQ_TAIL_NAME(Context context,String name){
		QQ_TAIL_NAME=name;
		SharedPreferences sp = context.getSharedPreferences(Constants.QQ_TAIL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Constants.QQ_TAIL, name);
		editor.apply();
	}

	/**
	 * Reads the stored name, falling back to the current field value when nothing is stored, and
	 * caches the result in the field; shareEmoji reads the field directly, so call this first for
	 * a stored name to take effect.
	 */
	public String getQQ_TAIL_NAME(Context context){
		SharedPreferences sp = context.getSharedPreferences(Constants.QQ_TAIL_PREFERENCE, Context.MODE_PRIVATE);
		QQ_TAIL_NAME=sp.getString(Constants.QQ_TAIL,QQ_TAIL_NAME);
		return QQ_TAIL_NAME;
	}

	public void isSorport(){

	}

	public QQ()
	{

	}

	/**
	 *
	 * QQ登录授权
	 */
	public void getAuth(Activity activity)
	{
		Context appContext = activity.getApplicationContext();
		mTencent = Tencent.createInstance(APPID, appContext);
		isLogin = true;
		IUiListener listener = new BaseUiListener(activity);
		// 请求所有权限
		mTencent.login(activity, "all", listener);
	}

	/**
	 * 初始化Tencent实例
	 * @param activity
	 */
	public void hasInstall(Activity activity) {
		Context appContext = activity.getApplicationContext();
		mTencent = Tencent.createInstance(APPID, appContext);
	}

	/**
	 * 获取用户信息
	 * @param activity
	 */
	public void getUserInfo(Activity activity)
	{
		// Set before the request so the listener's second branch parses this response; when
		// reached from the login completion, isLogin has already been cleared.
		getUserInfo = true;
		Context appContext = activity.getApplicationContext();
		mTencent = Tencent.createInstance(APPID, appContext);
		UserInfo mInfo = new UserInfo(appContext, mTencent.getQQToken());
		IUiListener listener = new BaseUiListener(activity);
		mInfo.getUserInfo(listener);
	}


	/**
	 * 分享到QZone ,仅一张图片
	 * @param activity
	 * @param url
	 * @param title
	 * @param description
	 * @param imgUrl 仅一张图片
	 */
	public void shareURLToQzone(Activity activity, String url, String title, String description, String imgUrl) {
		// Wraps the single URL in a one-element list, e.g. "a.png" becomes ["a.png"], and
		// delegates to the list overload.
		ArrayList<String> imageUrls = new ArrayList<>();
		imageUrls.add(imgUrl);
		shareURLToQzone(activity,url,title,description,imageUrls);
	}
	
	/**
	 * 分享到QZone,可以有多张图片 
	 * @param activity
	 * @param url
	 * @param title
	 * @param description
	 * @param imageUrls
	 */
	public void shareURLToQzone(Activity activity, String url, String title, String description, ArrayList<String> imageUrls) {
		// Unlike the other methods, this passes the activity itself rather than the application
		// context to createInstance.
		mTencent = Tencent.createInstance(APPID,activity);
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);// 标题
		params.putString("summary", description);// 摘要
		params.putString("targetUrl", url);// 内容地址
		// QZone takes a list of image URLs under imageUrl, whereas shareURL puts a single string
		// under the same key.
		params.putStringArrayList("imageUrl", imageUrls);

		mTencent.shareToQzone(activity, params, new BaseUiListener(activity));
	}


	/**
	 * 这里只能分享一张图片
	 * @param activity
	 * @param url 点击进入url
	 * @param title
	 * @param description
	 * @param imgUrl
	 */
	public void shareURL(Activity activity, String url, String title, String description, String imgUrl,final QQSendInterface qqSendInterface)
	{
		Context appContext = activity.getApplicationContext();
		mTencent = Tencent.createInstance(APPID, appContext);
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);// 标题
		params.putString("summary", description);// 摘要
		params.putString("targetUrl", url);// 内容地址
		params.putString("imageUrl", imgUrl);// 图片地址
		// Each callback is forwarded straight to qqSendInterface, so it must be non-null.
		mTencent.shareToQQ(activity, params, new BaseUiListener(activity,new QQSendInterface() {
			@Override
			public void onSend() {
				qqSendInterface.onSend();
			}

			@Override
			public void onFail() {
				qqSendInterface.onFail();
			}

			@Override
			public void onCancel() {
				qqSendInterface.onCancel();
			}
		}));
	}



	/**
	 * List here is the app's models.List, not java.util.List; its name becomes the title, its
	 * share URL the target, and the image is read from the local path imgPath.
	 */
	public void sharePackage(Activity activity, List list, String imgPath)
	{
		mTencent = Tencent.createInstance(APPID, activity.getApplicationContext());
		Bundle params = new Bundle();
		String appName = activity.getResources().getString(R.string.app_name);
		params.putString("appName", appName);// APP名称
		params.putString("title", list.getName());
		String url = list.getShareUrl();
		params.putString("targetUrl", url);
		params.putString("imageLocalUrl", imgPath);
		params.putInt("req_type", 1);
		mTencent.shareToQQ(activity, params, new BaseUiListener(activity));
	}

	public void shareEmoji(String url, Activity activity,QQSendInterface qqSendInterface)
	{

		String appName = activity.getResources().getString(R.string.app_name);
		mTencent = Tencent.createInstance(APPID, activity.getApplicationContext());
		Bundle params = new Bundle();
		params.putString("imageLocalUrl", url);
		params.putInt("req_type", 5);
		// Only when the VIP flag is on and the caller is a QQTailActivity does the share use the
		// tail name as appName, and that activity's setFakePackageManager runs before shareToQQ.
		if (Constants.QQ_TAIL_VIP&&activity instanceof QQTailActivity){
			((QQTailActivity) activity).setFakePackageManager();
			appName=QQ_TAIL_NAME;
		}
		params.putString("appName",appName);
		// qqSendInterface replaces the listener's no-op default, so a null here would fail on the
		// first callback.
		mTencent.shareToQQ(activity, params, new BaseUiListener(activity,qqSendInterface));
	}


	public void contactQQ(Activity activity, String qq)
	{
		mTencent = Tencent.createInstance(APPID, activity.getApplicationContext());
		mTencent.startWPAConversation(activity, qq, "");
	}

	/**
	 * Inner class, so it reads and writes the outer flags, uid, token, nickname and avatar, and
	 * can call back into getUserInfo.
	 */
	private class BaseUiListener implements IUiListener
	{
		private Activity activity;

		/**
		 * No-op default so listeners built with one argument can call every callback without a
		 * null check; the two-argument constructor replaces it.
		 */
		public QQSendInterface qqSendInterface=new QQSendInterface() {
			@Override
			public void onSend() {

			}

			@Override
			public void onFail() {

			}

			@Override
			public void onCancel() {

			}
		};//有些地方不需要回调

		public BaseUiListener(Activity act)
		{
			activity = act;
		}

		public BaseUiListener(Activity act,QQSendInterface qqSendInterface){
			activity=act;
			this.qqSendInterface=qqSendInterface;
		}

		@Override
		public void onComplete(Object response)
		{
			// A completion that arrives while neither flag is set is a share result and reaches
			// qqSendInterface.onSend.
			if (isLogin)
			{
				// Login branch: reads the ids from mTencent and clears isLogin before chaining to
				// getUserInfo, so the profile response falls to the next branch.
				uid = mTencent.getOpenId();
				token = mTencent.getAccessToken();
				isLogin = false;
				getUserInfo(activity);
			} else if (getUserInfo)
			{
				// The response is cast to JSONObject; getString throws JSONException when a key is
				// missing, which ends in a failed AuthEvent instead.
				JSONObject res = (JSONObject) response;
				try
				{
					nickname = res.getString("nickname");
					avatar = res.getString("figureurl_qq_2");
					// The success event carries only the platform name; the profile data stays on
					// this object's public fields.
					AuthEvent authEvent = new AuthEvent("QQ", "", "");//成功了
					EventBus.getDefault().post(authEvent);
				} catch (JSONException e)
				{
					e.printStackTrace();
					Status status = new Status(Status.Type.fail, Status.Message.app_error);//json 解析失败
					AuthEvent authEvent = new AuthEvent(status);
					EventBus.getDefault().post(authEvent);

				}
				// Cleared after both success and parse failure, so a later completion is treated
				// as a share result.
				getUserInfo = false;
			} else
			{
				qqSendInterface.onSend();
			}
		}

		@Override
		public void onError(UiError e)
		{
			Logger.e("emo", "QQ授权失败 : " + e.errorMessage);
			Logger.e("emo", "QQ授权失败 : " + e.errorCode);
			Logger.e("emo", "QQ授权失败 : " + e.errorDetail);
			// Runs the same way for login, profile and share requests: clears both flags, posts a
			// failed AuthEvent, calls onFail, then posts a NoQQEvent with hasQQ false.
			isLogin = false;
			getUserInfo = false;
			Status status = new Status(Status.Type.fail, Status.Message.app_error);
			AuthEvent authEvent = new AuthEvent(status);
			EventBus.getDefault().post(authEvent);
			qqSendInterface.onFail();
			NoQQEvent event=new NoQQEvent();
			event.hasQQ=false;
			event.activity=activity;
			EventBus.getDefault().post(event);
		}

		@Override
		public void onCancel()
		{
			// Posts the cancel AuthEvent and also calls qqSendInterface.onCancel.
			isLogin = false;
			Status status = new Status(Status.Type.fail, Status.Message.user_cancel);//用户取消
			AuthEvent authEvent = new AuthEvent(status);
			EventBus.getDefault().post(authEvent);
			qqSendInterface.onCancel();
		}
	}
}
