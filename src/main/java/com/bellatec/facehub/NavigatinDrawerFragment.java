/*
 * Side drawer fragment that shows the user's avatar and nickname, sets press feedback on its menu
 * items, and sends their clicks to SettingActivity. It registers with EventBus in onCreateView and
 * unregisters in onDestroyView, so onEvent handlers run only while its view exists. A finished
 * avatar download reloads the round avatar, and result events refresh the nickname or show the
 * new-message red dot. Items other than "about" require login before the settings screen opens.
 */
package com.bellatec.facehub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.Event.HeaderDownload;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.activity.SettingActivity;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.OnTouchDoNothing;

import de.greenrobot.event.EventBus;

//从侧面拉出的菜单
//属性菜单，与登录有关

public class NavigatinDrawerFragment extends BaseFragment {

	private View view;
	private ImageView accountHead;
	private Context mContext;

	@Nullable

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_navigation_fragment, container, false);
		// Kept for toasts, event recording and starting activities from the click handlers.
		mContext = view.getContext();

		// Keeps touches on blank drawer areas from reaching views underneath.
		view.setOnTouchListener(new OnTouchDoNothing());
		accountHead = (ImageView) view.findViewById(R.id.account_head);
		// Nickname and round avatar are shown only when logged in with an avatar path; otherwise
		// the default head image appears and the nickname is left as in the layout.
		if (FacehubApi.getApi().getUser().isLoginin() && FacehubApi.getApi().getUser().getAvatarPath() != null){
			((TextView) view.findViewById(R.id.nick_name)).setText(
					FacehubApi.getApi().getUser().getNickname());

			HelpMethods.displayCircleImage(accountHead, FacehubApi.getApi().getUser().getAvatarPath());
		} else {
			accountHead.setImageResource(R.drawable.head);
		}

		View import_from_pc = view.findViewById(R.id.import_from_pc);
		import_from_pc.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		View messages_center = view.findViewById(R.id.messages);
		messages_center.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		View tucao_center = view.findViewById(R.id.tucao);
		tucao_center.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		View settings = view.findViewById(R.id.settings);
		settings.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		View about = view.findViewById(R.id.about);
		about.setOnTouchListener(new HelpMethods.OnTouchEffect1());

		
		// The check avoids registering twice when the view is created again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		accountHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordOperation.recordEvent(v.getContext(), "菜单-头像");
				Toast.makeText(mContext,
						"个人主页施工中~", Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregistering with the view prevents event handlers from touching views that no longer
		// exist.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}


	public void onEvent(HeaderDownload event) {
		if (event.status.type.equals(Status.Type.ok)) {
			// Reloads from the user's current avatar path; a failed download keeps the old image
			// and shows a toast.
			HelpMethods.displayCircleImage(accountHead, FacehubApi.getApi().getUser().getAvatarPath());
		} else {
			Toast.makeText(mContext,
					"头像下载失败。", Toast.LENGTH_SHORT).show();
		}
	}

	//结果事件：更新昵称或显示新消息红点
	public void onEvent(ResultEvent event) {
		if (event.status.type.equals(Status.Type.ok)) {
			// Only the two listed result types change the UI; others, and any non-ok status, are
			// ignored.
			switch (event.type) {
				case getAll:
					((TextView) (view.findViewById(R.id.nick_name)))
							.setText(FacehubApi.getApi().getUser().getNickname());
					break;
				case new_message:
					view.findViewById(R.id.drawer_red_point).setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	//进行属性条目点击判定
	public void onAccountItemClicked(View v) {
		// Every accepted click opens SettingActivity; the clicked view's id travels in the
		// "viewId" extra so that screen can choose what to show.
		Intent mIntent = new Intent(mContext, SettingActivity.class);
		Bundle mBundle = new Bundle();
        int viewId = v.getId();
        switch (viewId){
            case R.id.about:
                RecordOperation.recordEvent(mContext, "菜单-关于我们");
                break;
            case R.id.messages:
				// When not logged in, the login dialog is shown and nothing opens.
				if(!HelpMethods.isLoginConfirmed((FragmentActivity)v.getContext())){return;}
                RecordOperation.recordEvent(mContext, "菜单-消息中心");
                // Hides the red dot inside the clicked item and in the main activity, which must
                // be a MainActivity.
                v.findViewById(R.id.drawer_red_point).setVisibility(View.GONE);
                ((MainActivity) getActivity()).hideRedPoint();
                break;
            case R.id.settings:
				if(!HelpMethods.isLoginConfirmed((FragmentActivity)v.getContext())){return;}
                RecordOperation.recordEvent(mContext, "菜单-设置");
                break;
            case R.id.tucao:
				if(!HelpMethods.isLoginConfirmed((FragmentActivity)v.getContext())){return;}
                RecordOperation.recordEvent(mContext, "菜单-我要吐槽");
                break;
        }
        // Ids not listed in the switch still reach here and open SettingActivity.
        mBundle.putInt("viewId", viewId);
        mIntent.putExtras(mBundle);
		mContext.startActivity(mIntent);
	}

	//重置头像为默认图片
	public void resetHead(){
		// Restores the default head image, for example after logout.
		accountHead.setImageResource(R.drawable.head);
	}
}
