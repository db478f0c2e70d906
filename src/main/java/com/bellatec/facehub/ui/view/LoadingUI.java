/*
 * Stacks a loading layout, an error layout and an empty layout in one FrameLayout and switches
 * among them with loading, error, empty and hide. Each of these methods sets all three
 * visibilities, so at most one layout shows. A tap on the error layout's retry button comes back
 * through onClick, which shows the loading layout at once and calls the OnRetryListener one second
 * later.
 */
package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.ViewUtils;

public class LoadingUI extends FrameLayout implements View.OnClickListener
{


    private static final int STATE_NONE = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_SUCCESS = 3;

    private int mCurrentState = STATE_NONE;


    private View mLoadingView;
    private View mErrorView;
    private Button mBtnRetry;
    private View mEmptyView;
    private View mSuccessView;


    public LoadingUI(Context context)
    {
        this(context,null);
    }

    public LoadingUI(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (mLoadingView == null)
        {
            // Each layout is inflated without a parent and added in this order. When more than one
            // is visible, later children draw above earlier ones, so empty sits over error, which
            // sits over loading.
            mLoadingView = View.inflate(context, R.layout.layout_loading, null);
            addView(mLoadingView);
        }
        if (mErrorView == null)
        {
            mErrorView = View.inflate(context, R.layout.layout_error, null);
            addView(mErrorView);
            // The retry button lives inside the error layout, and this view is its click listener,
            // which is why onClick compares against it.
            mBtnRetry = (Button) mErrorView.findViewById(R.id.error_btn_retry);
            mBtnRetry.setOnClickListener(this);
        }
        if (mEmptyView == null)
        {
            mEmptyView = View.inflate(context, R.layout.layout_empty, null);
            addView(mEmptyView);
        }

    }

    /**
     * The replacement is appended last, so it stays the top child. Its visibility is whatever the
     * caller gave it until the next state call. The later state methods toggle this view in place
     * of the inflated empty layout.
     */
    public void resetEmptyView(View view)
    {
        this.removeView(mEmptyView);
        mEmptyView = view;
        this.addView(mEmptyView);
    }

    
    public void loading()
    {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }
    
    public void error()
    {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

    }
    
    public void empty()
    {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

    }
    
    /**
     * Hides all three layouts, leaving the container showing nothing of its own.
     */
    public void hide()
    {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

    }


    public interface OnRetryListener{
        void retry();
    }

    @Override
    public void onClick(View v)
    {
        if (v == mBtnRetry)
        {
            loading();
            // The one-second delay keeps the loading layout on screen before the reload begins.
            // setOnRetryListener must have been called by the time the runnable runs, because
            // listener is used without a check.
            ViewUtils.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.retry();
                }
            }, 1000);
        }
    }

    /**
     * This public field is also assigned by setOnRetryListener, and the delayed retry reads it
     * when it fires.
     */
    public OnRetryListener listener;

    public void setOnRetryListener(OnRetryListener listener)
    {
        this.listener = listener;

    }



}
