/*
 * Shows eight emoticon tiles that are refilled at random. Pulling the trigger bar calls refresh,
 * which animates the hint text, starts each tile's begin animation and asks the presenter for data
 * unless checkNet reports true. The presenter answers through refresh(List), which stores the
 * list, and then through downloadedSuccess or downloadedError for each index, which update the
 * tile at that same position. The refreshing flag is set by refresh and cleared by refresh(List)
 * or showNetError, and it blocks overlapping refreshes.
 */
package com.bellatec.facehub.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.presenter.RandomPresenter;
import com.bellatec.facehub.ui.mvpview.RandomMvpView;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.RandomView;
import com.bellatec.facehub.ui.view.TriggerBar;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

import java.util.ArrayList;
import java.util.List;

public class RandomFragment extends BaseFragment implements RandomMvpView {
    private static final String TAG = "RandomFragment";
    private TriggerBar mTriggerBar;
    /**
     * Tiles in layout order; index i here matches index i in mDatas and the index the presenter
     * reports for each download.
     */
    private List<RandomView> mRandomViews = new ArrayList<>();
    private RandomPresenter mPresenter;
    private String[] mHints;
    private TextView mTvText;
    private OnShowPreviewClickListener mOnShowPreviewClickListener;
    private ArrayList<Emoticon> mDatas = new ArrayList<>();
    /**
     * True from refresh() until the presenter delivers data or a network error is shown; while it
     * is true, a trigger pull only shows a toast.
     */
    private boolean refreshing = false;
    private CollectDrawer collectDrawer;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_random, null);
        // Reaches random_0 onward by adding i to the first id, so the eight tile ids must be
        // consecutive integers in R.
        for (int i = 0; i < 8; i++) {
            mRandomViews.add(((RandomView) view.findViewById(R.id.random_0 + i)));
        }
        mTriggerBar = (TriggerBar) view.findViewById(R.id.random_trigger);
        mTvText = (TextView) view.findViewById(R.id.random_text);
        collectDrawer = (CollectDrawer) view.findViewById(R.id.collect_drawer);
        return view;
    }

    @Override
    public void initData() {
        mHints = getResources().getStringArray(R.array.random_hints);
        mPresenter = new RandomPresenter();
        // Attached before the first refresh() so that load's callbacks have a view to reach; it is
        // detached again in onDestroy.
        mPresenter.attachView(this);
        refresh();
    }

    @Override
    public void initListener() {
        mTriggerBar.setTriggerPullInterface(new TriggerBar.TriggerPullInterface() {
            @Override
            public void onTriggerPulled() {
                if (refreshing) Toast.makeText(mActivity, "客官您慢点~", Toast.LENGTH_SHORT).show();
                else refresh();
            }
        });

        for (int i = 0; i < mRandomViews.size(); i++) {
            final int index = i;
            mRandomViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing opens until a listener is set and a result list has arrived; the
                    // tapped tile's position picks the item, and the whole list is passed along
                    // with it.
                    if (mOnShowPreviewClickListener != null && !ViewUtils.isEmpty(mDatas)) {
                        mOnShowPreviewClickListener.onItemClick(mDatas.get(index), mDatas);
                    }
                }
            });
        }
    }

    public void refresh() {
        refreshing = true;
        showStartTextAnimation();
        beginRefresh();
        // A true result from checkNet is handled as a network failure: every tile shows its error
        // state, refreshing is cleared and no request is made.
        if (UtilMethods.checkNet()) {
            showNetError(false);
        } else{
            mPresenter.loadData();
        }
    }

    public CollectDrawer getCollectDrawer() {
        return collectDrawer;
    }

    public void setOnShowPreviewClickInterface(OnShowPreviewClickListener listener) {
        mOnShowPreviewClickListener = listener;
    }

    private void showStartTextAnimation() {
        Animator anim = AnimatorInflater.loadAnimator(mActivity, R.anim.reduce);
        anim.setTarget(mTvText);
        mTvText.setPivotX(0);
        // Pivot at the text's left edge, 22dp down, so the scale runs from that point; the end
        // animation uses the same pivot so the text grows back from where it shrank.
        mTvText.setPivotY(ViewUtils.dip2px(22));
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The hint is swapped while the text is at its reduced size. Example: with 5 hints
                // and Math.random() giving 0.73, the index is (int) 3.65 = 3.
                mTvText.setText(mHints[(int) (Math.random() * mHints.length)]);
                showEndTextAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    private void showEndTextAnimation() {
        Animator anim = AnimatorInflater.loadAnimator(mActivity, R.anim.amplify);
        anim.setTarget(mTvText);
        mTvText.setPivotX(0);
        mTvText.setPivotY(ViewUtils.dip2px(22));
        anim.start();
    }

    private void beginRefresh() {
        for (int i = 0; i < mRandomViews.size(); i++) {
            mRandomViews.get(i).begin();
        }
    }

    @Override
    public void refresh(List<Emoticon> datas) {
        refreshing = false;
        // Keeps its own list; the tiles are filled later, one per index, as downloadedSuccess
        // reports each file ready.
        mDatas = new ArrayList<>(datas);
    }

    @Override
    public void downloadedSuccess(int index) {
        LogEx.fastLog(TAG, "index:" + index);
        // Fills tile index with the emoticon at the same index, so the presenter must call
        // refresh(List) before it reports any download.
        mRandomViews.get(index).showResult(mDatas.get(index));
    }

    @Override
    public void downloadedError(int index) {
        mRandomViews.get(index).showError();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(View.OnClickListener onClickListener) {

    }

    @Override
    public void showEmpty(boolean hasData) {

    }

    @Override
    public void showNetError(boolean hasData) {
        refreshing = false;
        for (int i = 0; i < mRandomViews.size(); i++) {
            mRandomViews.get(i).showError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }
}
