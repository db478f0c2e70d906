/*
 * Lists the packages of one recommendation section, chosen by the "sectionId" extra, and pages in
 * more of them as the user scrolls. onCreate sets up Fresco and the api context, gives the adapter
 * the section, calls section.getMore(), and registers on the EventBus. ScrollListener calls
 * loadMore when the last row comes into view. The section_more ResultEvent then hands the new
 * section to the adapter, clears mHasRequestedMore and downloads the covers. Fresco caches are
 * cleared in onStop, and isResumed limits success toasts to when the activity is in front.
 */
package com.bellatec.facehub.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.api.ToLoginInterface;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.FinishActivityEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.Login.LoginFragment;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.yardField.recommandField.rcmmdExtra.more.RcmmdMoreListAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RcmmdMoreActivity extends BaseActivity implements ToLoginInterface
{
	/**
	 * Holds a RcmmdMoreListAdapter; loadMore and the result handlers cast getAdapter() back to
	 * that type.
	 */
	ListView rcmmdMoreList;
	private FacehubApi api;
	private Resources resources;
	private TextView title;
	private LoginFragment loginFragment;
	/**
	 * Guards against firing loadMore on every scroll callback; set when a page is requested and
	 * cleared when a section_more result arrives. A failed request clears it too, so scrolling
	 * can request the page again.
	 */
	private boolean mHasRequestedMore = false;
	private CollectDrawer collectDrawer;
	private boolean isResumed = false;//Activity是否处于resume状态
	/**
	 * Kept as a field so that onStop can pass it to onClearImg.
	 */
	private View mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Fresco is set up before the layout is inflated, because its drawee views need an
		// initialized Fresco.
		Fresco.initialize(this);


		resources = this.getResources();
		FacehubApi.setContext(this);
		mainView = View.inflate(this,R.layout.activity_rcmmd_more,null);
		setContentView(mainView);
		api = FacehubApi.getApi();
		loginFragment = new LoginFragment();

		String sectionId = bundle.getString("sectionId");

		collectDrawer = (CollectDrawer) this.findViewById(R.id.more_collect_drawer);
		rcmmdMoreList = (ListView) this.findViewById(R.id.rcmmd_more_list);
		rcmmdMoreList.setOnScrollListener(new ScrollListener());
		title = (TextView) this.findViewById(R.id.rcmmd_more_title_text);
		HelpMethods.stylizeTitle(title);

		RcmmdMoreListAdapter adapter = new RcmmdMoreListAdapter(this);
		adapter.setCollectDrawer(collectDrawer);
		rcmmdMoreList.setAdapter(adapter);

		HelpMethods.fastLog("section id : "+sectionId);

		try
		{
			Section section;
            // If no section matches the id, section.name throws a NullPointerException that is
            // caught. The title and adapter then stay empty, but the activity still registers
            // below.
            section = api.getRecommend().getSectionById(sectionId);
			title.setText(section.name);
            section.getMore();
			adapter.setSection(section);
			adapter.notifyDataSetChanged();
		}
		catch (NullPointerException e)
		{
			e.getStackTrace();
		}
		// Registers unconditionally, which is what lets onDestroy unregister without a check.
		EventBus.getDefault().register(this); // register

	}

	/**
	 * Once the adapter reports everything loaded, no request goes out and no section_more result
	 * comes back. mHasRequestedMore therefore stays set, and later scrolls make no further calls.
	 */
	private void loadMore()
	{
		RcmmdMoreListAdapter adapter = (RcmmdMoreListAdapter) rcmmdMoreList.getAdapter();
		if(adapter.isAllLoaded() == false)	adapter.getMoreSection();

	}

	class ScrollListener implements AbsListView.OnScrollListener
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount)
		{
			// totalItemCount of 0 means the list has no rows yet, so an empty list never triggers
			// paging.
			if(mHasRequestedMore == false && totalItemCount != 0)
			{
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// For example, first visible row 5 with 4 rows visible gives 9; with 9 rows in
				// total, 9 >= 9 requests the next page.
				if(lastInScreen >= totalItemCount)
				{
					mHasRequestedMore = true;
					loadMore();
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Clears Fresco's memory and disk caches every time the activity stops, so images download
		// again when the user comes back.
		onClearImg(mainView);
		super.onStop();
	}

	/**
	 * Downloads the cover of each package in the section at the network-dependent size, and
	 * refreshes the list once per finished download.
	 */
	public void refreshMoreList(Section section)
	{
		ArrayList<List> list = section.body;
		for(int i=0;i<list.size();i++)
		{
			Emoticon.Size autoSize = HelpMethods.getAutoSizeByNetType();
			this.api.getEmoticonApi().download(list.get(i).getCover(), autoSize, new ResultHandlerInterface()
			{
				@Override
				public void onResponse(Object o)
				{
					((RcmmdMoreListAdapter)rcmmdMoreList.getAdapter()).notifyDataSetChanged();
				}

				@Override
				public void onError(Exception e)
				{

				}
			});
		}
	}

	/**
	 * The view argument is not read; the pipeline is Fresco's shared one, so the clear affects
	 * every screen that uses it.
	 */
	public void onClearImg(View view)
	{
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		imagePipeline.clearCaches();
		HelpMethods.fastLog("ImagePipeline清除缓存.");
	}

	public void onEvent(FinishActivityEvent event) {
		try {
			this.finish();
		}catch (Exception e){
			HelpMethods.fastLog("打开浮窗关闭主activity出错 : " + e.toString(), HelpMethods.LogType.E);
		}
	}

	public void onEvent(LoginEvent le)
	{
        // Only a login started from this activity reloads the api data.
        if(le.loginContext == this) {
	        api.getAll();
        }
	}

	public void onEvent(ResultEvent result) {
		Status status = result.status;
		if (status.type == Status.Type.ok) {
			switch (result.type) {
				case section_more:
					final Section section = result.section;
					final RcmmdMoreListAdapter adapter = (RcmmdMoreListAdapter) rcmmdMoreList.getAdapter();
					// The new section replaces the adapter's section before the flag is cleared,
					// so the next scroll pages on from the updated rows.
					adapter.setSection(section);
					adapter.notifyDataSetChanged();
					mHasRequestedMore = false;
					for (int i = 0; i < section.body.size(); i++) {
						// Covers here are fetched at full size, unlike the network-dependent size
						// that refreshMoreList uses.
						FacehubApi.getApi().getEmoticonApi().download(section.body.get(i).getCover(), Emoticon.Size.FULL,
								new ResultHandlerInterface() {
									@Override
									public void onResponse(Object o) {
										adapter.notifyDataSetChanged();
										return;
									}

									@Override
									public void onError(Exception e) {
									}
								});
					}
					break;
				case save_package:
				case add_emotion:
					// The toast appears only while resumed, so an instance in the background stays
					// silent.
					if(isResumed) Toast.makeText(RcmmdMoreActivity.this,"表情收藏成功！",Toast.LENGTH_SHORT).show();
					break;
			}
		} else {
			switch (result.type) {
				case section_more:
					mHasRequestedMore = false;
					break;
			}
		}
	}

	public void onRcmmdMoreBack(View view) {
			onBackPressed();
	}

	public void showLoginPage() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.login_container_more, loginFragment);
		fragmentTransaction.commit();
		loginFragment.updateData();
	}

	public void closeLoginPage() {
		getSupportFragmentManager().beginTransaction().remove(loginFragment).commit();
	}

	@Override
	public void onBackPressed() {

		if (loginFragment != null && loginFragment.isVisible() && loginFragment.innerBackPressed())
			return;

		// An open collect drawer takes the back press; otherwise the default back runs and a
		// garbage collection is requested.
		if (collectDrawer != null && collectDrawer.getVisibility() == View.VISIBLE)
			this.collectDrawer.hideDrawer();
		else {
			super.onBackPressed();
			System.gc();
		}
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
        // Posts the raw Intent itself as the event.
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
