/*
 * Overlay that stacks loading, error and empty views in one FrameLayout. loading, error and empty
 * each make exactly one of them visible, and hide makes none visible. The error view's retry
 * button switches back to loading and calls the listener from setOnRetryListener one second later
 * through ViewUtils.postDelayed.
 */
package com.bellatec.facehub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.ViewUtils;

/**
 * ui 1、加载中 2、错误view 3、空view 4、正确的view
 */
public class LoadingUI extends FrameLayout implements View.OnClickListener {

	private static final int STATE_NONE = -1;// 无状态
	private static final int STATE_LOADING = 0;// 加载中
	private static final int STATE_ERROR = 1;// 错误状态
	private static final int STATE_EMPTY = 2;// 空状态
	private static final int STATE_SUCCESS = 3;// 成功状态
	private int mCurrentState = STATE_NONE;// 当前状态
	private View mLoadingView;
	private View mErrorView;
	private View mEmptyView;
	private View mSuccessView;

	private Button mBtnRetry;

	public LoadingUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Children are added in this order, and later children draw above earlier ones in a
		// FrameLayout, so empty sits over error, which sits over loading.
		if (mLoadingView == null) {
			mLoadingView = View.inflate(context, R.layout.layout_loading, null);
			addView(mLoadingView);
		}
		if (mErrorView == null) {
			mErrorView = View.inflate(context, R.layout.layout_error, null);
			addView(mErrorView);
			mBtnRetry = (Button) mErrorView.findViewById(R.id.error_btn_retry);
			mBtnRetry.setOnClickListener(this);
		}
		if (mEmptyView == null) {
			mEmptyView = View.inflate(context, R.layout.layout_empty, null);
			addView(mEmptyView);
		}
	}

	public LoadingUI(Context context) {
		this(context, null);
	}

	public void loading() {
		mErrorView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}

	public void error() {
		mErrorView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}

	public void empty() {
		mErrorView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * All three views are hidden, so this frame shows nothing of its own.
	 */
	public void hide() {
		mErrorView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnRetry) {
			loading();
			// loading() runs first, so the loading view stays on screen for the 1000 ms before
			// retry() is called.
			ViewUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.retry();
				}
			}, 1 * 1000);
		}
	}

	public interface OnRetryListener {
		void retry();
	}

	public OnRetryListener listener;

	public void setOnRetryListener(OnRetryListener listener) {
		this.listener = listener;
	}
}
