/*
 * Shows one emoticon package: its cover, name, count, description, size and source, a grid of its
 * emoticons, and buttons to share or collect it. onCreate looks the package up by the "listId"
 * extra in the api's list container and hands it to initializeList, which renders it at once
 * through setList or first fetches the full detail. setList fills the views and starts image
 * downloads that refresh the grid as each one lands. Only then does it register the activity on
 * the EventBus, so every onEvent handler depends on setList having run. The isResumed flag, kept
 * by onResume and onPause, limits success toasts to when the activity is in front.
 */
package com.bellatec.facehub.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.Animation.PreviewDisapearFinishListener;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.api.ToLoginInterface;
import com.bellatec.facehub.http.api.Utils;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.Event.CloseDetailEvent;
import com.bellatec.facehub.Event.FavorEvent;
import com.bellatec.facehub.events.FinishActivityEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.Event.WechatNoCoverEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.Login.LoginFragment;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.yardField.recommandField.rcmmdExtra.detail.RcmmdGridAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

public class RcmmdDetailActivity extends BaseActivity implements ToLoginInterface
{
	private List list;
	private FacehubApi api;
	private LoginFragment loginFragment;
	private Preview preview;
	private GridView gridView;
	private PreviewDisapearFinishListener previewDisapearFinishListener;
	private String listId;
	private Context mContext;
	private boolean isResumed = false;//Activity是否处于resume状态

	/**
	 * Checked by onBackPressed, which hides the drawer before the activity is allowed to close.
	 */
	CollectDrawer collectDrawer;
	private Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the extras hold no "listId", the lookup below is skipped and list stays null. The
		// grid then stays empty, and every share button shows the error toast.
		listId = getIntent().getExtras().getString("listId");
		resources = this.getResources();
		api=FacehubApi.getApi();
		setContentView(R.layout.activity_rcmmd_details);
		HelpMethods.stylizeTitle((TextView) this.findViewById(R.id.rcmmd_detai_title_text));
		mContext = this;

		loginFragment = new LoginFragment();
		collectDrawer = (CollectDrawer) this.findViewById(R.id.rcmmd_collect_drawer);
		preview = (Preview)this.findViewById(R.id.rcmmd_detail_preview);
		preview .setOperator("detail");

		if(listId != null)
		{
			// The container may return null or a package without detail; initializeList covers
			// both cases by fetching from the server.
			list = api.getListContainer().get(listId);
			initializeList(this.list);
		}

		View qqShare = findViewById(R.id.detail_qq_btn_group);
		View wechatShare = findViewById(R.id.detail_wechat_btn_group);
		View timeLineShare = findViewById(R.id.detail_timeline_btn_group);
		View weiboShare = findViewById(R.id.detail_weibo_btn_group);
		View favorBtn = findViewById(R.id.detail_favor_btn_group);
		
		qqShare.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		wechatShare.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		timeLineShare.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		weiboShare.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		favorBtn.setOnTouchListener(new HelpMethods.OnTouchEffect1());

		// One ShareClick class serves all five buttons and picks the action from the clicked
		// view's id.
		qqShare.setOnClickListener(new ShareClick());
        weiboShare.setOnClickListener(new ShareClick());
        wechatShare.setOnClickListener(new ShareClick());
        timeLineShare.setOnClickListener(new ShareClick());
        favorBtn.setOnClickListener(new ShareClick());
		
		// Closing goes through the EventBus rather than finish() directly, so every registered
		// subscriber of CloseDetailEvent (including this activity) reacts. Before this activity
		// has registered, it finishes itself directly.
		this.findViewById(R.id.close_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseDetailEvent ev = new CloseDetailEvent();
				EventBus.getDefault().post(ev);
				if (!EventBus.getDefault().isRegistered(RcmmdDetailActivity.this))
					finish();
			}
		});
		
	}
	
	/**
	 * Acts only when list, its cover and the cover's auto path are all non-null; otherwise it logs
	 * and shows a retry toast without sharing.
	 */
	class ShareClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String operationMsg = "";
			if (list != null &&list.getCover()!=null && list.getCover().getAutoPath() != null){
				switch (v.getId())
				{
				case R.id.detail_qq_btn_group:
					// QQ sharing gets this activity set on FacehubApi before list.share runs, just
					// as the weibo branch below sets it on the weibo helper.
					FacehubApi.setActivity(RcmmdDetailActivity.this);
					list.share("qq");
					operationMsg = "QQ";
					break;
				case R.id.detail_wechat_btn_group:
					// Returning here skips the recording step, so a share blocked by a missing
					// WeChat leaves no analytics record.
					if(!FacehubApi.getApi().wechat.hasWechat(mContext)) {
						Toast.makeText(mContext, "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
						return;
					}
					list.share("wechat");
					operationMsg = "微信";
					break;
				case R.id.detail_timeline_btn_group:
					if(!FacehubApi.getApi().wechat.hasWechat(mContext))
                    {
                        Toast.makeText(mContext, "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
                        return;
                    }
					list.share("timeline");
					operationMsg = "朋友圈";
					break;
				case R.id.detail_weibo_btn_group:
					FacehubApi.getApi().weibo.setContext(RcmmdDetailActivity.this);
					list.share("weibo");
					operationMsg="微博";
					break;
				case R.id.detail_favor_btn_group:
					// Collecting does not share: it posts a FavorEvent in package mode that
					// carries the whole list, and a subscriber of that event does the collecting.
					FavorEvent event = new FavorEvent(v.getContext());
					event.collectMode=FavorEvent.PACKAGE_MODE;
					event.packageToCollect=list;
					EventBus.getDefault().post(event);
					// This marker value makes the check below skip recording for the favor button.
					operationMsg = "已统计";
					break;
				default:
					break;
				}//switch end.
				// For example, the QQ button records and logs "表情包-发送QQ". An unmatched id leaves
				// operationMsg empty, so only the prefix "表情包-发送" is recorded.
				if(!operationMsg.equals("已统计")){
					operationMsg = "表情包-发送"+operationMsg;
			   		RecordOperation.recordEvent(v.getContext() ,operationMsg);
			   		HelpMethods.fastLog(operationMsg);
				}
			}//if (list != null) end.
			else{
				Logger.v("hehe", "list == null. at RcmmdDetailActivity.java");
				Toast.makeText(v.getContext(), "出错啦!请重试", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Opens SendWeiboActivity with type 0 and the package uid, read from the activity's list
		 * field rather than from the parameter.
		 */
		private void shareWeibo(List list)
		{
			String listId = RcmmdDetailActivity.this.list.getUid();
			Intent intent = new Intent(mContext, SendWeiboActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putString("listId", listId);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Fires for every posted CloseDetailEvent, including the one from this activity's close
	 * button; a failure to finish is only logged.
	 */
	public void onEvent(CloseDetailEvent ev)
	{
		try
		{
			this.finish();
		} catch (Exception e)
		{
			e.getStackTrace();
			Logger.e("hehe", "Error when Close Detail : " + e.toString());
		}
	}

	public void onEvent(FinishActivityEvent event) {
		try {
			this.finish();
		}catch (Exception e){
			HelpMethods.fastLog("打开浮窗关闭主activity出错 : " + e.toString(), HelpMethods.LogType.E);
		}
	}
	/**
	 * Renders straight away when the package already carries its detail; otherwise it requests the
	 * package by listId and renders inside the callback.
	 */
	public void initializeList(List newList)
	{
		this.list=newList;
		if(list!=null && list.hasDetail)
			setList(this.list);
		else
		  api.getListApi().get(listId, new ResultHandlerInterface()
		{
			@Override
			public void onResponse(Object o)
			{
				// The fetched package replaces the field before rendering, so the share buttons
				// act on the full copy.
				list=(List) o;
				setList(list);
			}
			@Override
			public void onError(Exception e)
			{
				// list may still be null here, in which case the log prints null as the name.
				Logger.e("hehe","Get list detail failed!\n" +
						"List id : "+listId+"\n" +
						"List Name : "+(list != null ? list.getName() : null));
			}
		});
	}
	/**
	 * Must run on the main thread because it touches views; it is called from onCreate or from the
	 * list-detail callback.
	 */
	public void setList(List list)
    {
		this.gridView =(GridView)findViewById(R.id.rcmmd_detail_grid);
		RcmmdGridAdapter gridAdapter = new RcmmdGridAdapter(RcmmdDetailActivity.this);
		gridAdapter.setList(list);
		gridView.setAdapter(gridAdapter);
		final DynamicHeightDraweeView coverImage = (DynamicHeightDraweeView)this.findViewById(R.id.detail_cover);
		coverImage.setHeightRatio(1.0);
		// The download size is picked once from the network type and used for both the cover and
		// every emoticon.
		Emoticon.Size autoSize = HelpMethods.getAutoSizeByNetType();
		api.getEmoticonApi().download(list.getCover(), autoSize, new ResultHandlerInterface()
		{
			@Override
			public void onResponse(Object o) {
				coverImage.setImage(((Emoticon)o).getAutoPath());
			}

			@Override
			public void onError(Exception e) {

			}
		});

		TextView countText = (TextView)this.findViewById(R.id.detail_count);
		TextView packName = (TextView)this.findViewById(R.id.share_list_name);
		TextView descriptionText = (TextView)this.findViewById(R.id.detail_description);
		TextView sizeText = (TextView)this.findViewById(R.id.detail_size);
		TextView ownerText = (TextView)this.findViewById(R.id.detail_owner);
		packName.setText(list.getName());
		// Concatenating with "" turns the count into a String, because TextView.setText(int) would
		// treat the number as a resource id.
		countText.setText(list.getCount() + "");
		descriptionText.setText(list.getDescription());
		String formatSize = Utils.getFormatSize(list.getFileSize());
		sizeText.setText(formatSize);
		ownerText.setText(" | UP主 : "+list.getSource());

		// Each emoticon is downloaded separately, and each success refreshes the whole grid; a
		// package of 12 emoticons causes up to 12 notifyDataSetChanged calls.
		for(int i=0;i<list.getCount();i++)
		{
			this.api.getEmoticonApi().download(list.getEmotcionAt(i), autoSize, new ResultHandlerInterface()
			{
				@Override
				public void onResponse(Object o) {
					((RcmmdGridAdapter)gridView.getAdapter()).notifyDataSetChanged();
				}

				@Override
				public void onError(Exception e) {

				}
			});
		}

		gridView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				// While the preview is showing, any down, scroll, move or up on the grid slides
				// the preview away. Returning false lets the grid still scroll and handle item
				// clicks.
				if(preview.getVisibility() == View.VISIBLE)
				{
					switch (action)
					{
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_SCROLL:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_MOVE:
							MySlideFadeInAnimation.startSlideAnimation(preview, 250, 1, null);
							break;
					}
				}
				return false;
			}
		});

		try
		{
			// Registration happens here rather than in onCreate, so events reach this activity
			// only once a package has been rendered. Calling setList again would register twice,
			// and the EventBusException that greenrobot throws is caught and logged.
			EventBus.getDefault().register(this);
		} catch (EventBusException e)
		{
			e.getStackTrace();
			Logger.e("hehe", "EventBusException : " + e.toString());
		}
    }
	
	public void onEvent(LoginEvent le)
	{
        // Only a login started from this activity reloads the api data; logins from other screens
        // are ignored.
        if(le.loginContext == this) {
	        api.getAll();
        }
	}
	
	public void onEvent(WechatNoCoverEvent event) 
	{
    	Toast.makeText(this, "数据有误,请重试!", Toast.LENGTH_SHORT).show();
	}
	
	public void onEvent(ResultEvent result)
	{
	   	Status status = result.status;
	   	if(status.type == Status.Type.ok)
	   	{
	  		switch (result.type) {
				case save_package:
				case add_emotion:
					// Both collect results show the toast only while resumed, so an instance in
					// the background that still receives the event stays silent.
					if(isResumed) Toast.makeText(RcmmdDetailActivity.this, "表情收藏成功！", Toast.LENGTH_SHORT).show();
					break;
			}
	   	}
	}
	
	/**
	 * Takes a View so a layout click handler can call it; it runs the same steps as the hardware
	 * back key.
	 */
	public void onRcmmdDetailBack(View view)
	{
		this.onBackPressed();
	}
	
	/**
	 * commit() only schedules the replace, so updateData is called on the fragment before the
	 * transaction has run.
	 */
	public void showLoginPage()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    	fragmentTransaction.replace(R.id.login_container_detail, loginFragment);
    	fragmentTransaction.commit();
    	loginFragment.updateData();
	}
	
	public void closeLoginPage()
	{
		getSupportFragmentManager().beginTransaction().remove(loginFragment).commit();
	}

	@Override
    public void onBackPressed()
	{
		// Back is handled in priority order: the login fragment's own back step first, then the
		// preview, the collect drawer, the fragment back stack, and finally closing the activity.
		if(loginFragment != null && loginFragment.isVisible() && loginFragment.innerBackPressed())
			return;
		
		if(preview != null && preview.getVisibility()==View.VISIBLE)
			MySlideFadeInAnimation.startSlideAnimation(preview, 1, null);
		else if(collectDrawer.getVisibility() == View.VISIBLE)
			collectDrawer.hideDrawer();
		else if(getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStackImmediate();
		else
		{
			this.finish();
		}
    }
    
	@Override
	protected void onDestroy()
	{
		// Guarded because registration happens only inside setList, which may never have run.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwards every activity result as an ActivityResult event so that subscribers elsewhere
		// receive it.
		ActivityResult result = new ActivityResult(requestCode, resultCode, intent);
		EventBus.getDefault().post(result);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
        // Posts the raw Intent itself, so subscribers of Intent receive the new intent.
        EventBus.getDefault().post(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exposes the isResumed flag that onResume sets and onPause clears.
	 */
	public boolean isSureResumed()
	{
		return isResumed;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		isResumed = false;
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isResumed = true;
		JPushInterface.onResume(this);
	}
}
