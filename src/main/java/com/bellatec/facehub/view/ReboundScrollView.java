/*
 * Lets the single child of a ScrollView be dragged past the top or bottom edge and springs it back
 * on release, turning the pull into refresh and load-more triggers. onLayout records the child's
 * resting rect. On ACTION_DOWN, dispatchTouchEvent decides which directions are allowed; on
 * ACTION_MOVE it moves the child by a fraction of the finger travel and arms refresh or load-more
 * from the child's top plus refreshWarnHeight. On ACTION_UP it plays a return animation whose
 * listener calls the registered listeners. setRefreshWarn and setLoadMoreWarn must be called
 * before a drag crosses the thresholds, because the hint views are used without a null check.
 */
package com.bellatec.facehub.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

public class ReboundScrollView extends ScrollView {
  private static final String TAG = "ElasticScrollView";
  /**
   * Fraction of finger travel applied to the child, so a 200 px drag moves it 60 px.
   */
  private static final float MOVE_FACTOR = 0.3F;
  private static final int ANIM_TIME = 300;
  private View contentView;

  private Boolean readyToRefresh = false;
  private Boolean readyToLoadMore = false;

  private Rect originalRect = new Rect();
  private boolean canPullDown = false;
  private boolean canPullUp = false;
  private boolean isMoved = false;
  private float startY;
  private OnRefreshListener mRefreshListener = null;
  private OnLoadMoreListener mLoadmoreListener = null;
  private OnScrollListener onScrollListener;
  private int refreshWarnHeight;
  private float y;
  private float prey;
  private float endy;

  private TextView refreshWarn;
  private TextView loadMoreWarn;

  public ReboundScrollView(Context paramContext) {
    super(paramContext);
  }

  public ReboundScrollView(Context paramContext,
                           AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  /***
   * 根据 XML 生成视图工作完成.
   * 该函数在生成视图的最后调用，在所有子视图添加完之后.
   */
  @Override
  protected void onFinishInflate() {
    // Only the first child is tracked; with no child, contentView stays null and every touch goes
    // straight to ScrollView.
    if (getChildCount() > 0) {
      contentView = getChildAt(0);
    }
  }

  /***
   * 当控件的尺寸发生变化时，会被触发.
   * 设置初始的左上右下的坐标
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (contentView != null) {
      // The resting rect is refreshed on every layout pass, and both the drag and the return
      // animation are offset from it.
      originalRect.set(contentView.getLeft(), contentView.getTop(),
          contentView.getRight(), contentView.getBottom());
    }
  }

  /***
   * 在滑动时，根据悬挂的距离，来模拟惯性拖动的效果.
   */
  int shownTop;
  int originalTop;

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (contentView == null) {
      return super.dispatchTouchEvent(event);
    }
    int action = event.getAction();

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        // 记录按下时的Y坐标
        canPullDown = isCanPullDown();
        canPullUp = isCanPullUp();
        startY = event.getY();
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        // While neither edge is reached, the flags are re-evaluated on every move and startY is
        // reset. A pull that begins after scrolling to an edge is therefore measured from where
        // the edge was reached, not from the original touch-down.
        if (!canPullDown && !canPullUp) {
          startY = event.getY();
          canPullDown = isCanPullDown();
          canPullUp = isCanPullUp();
          if (onScrollListener != null)
            onScrollListener.onScroll();
          break;
        }
        //如果下拉和上拉的移动方向不同,则不移动
        float nowY = event.getY();
        int deltaY = (int) (nowY - startY);
        // The third case covers content shorter than the viewport, where both flags are true and
        // either direction moves the child.
        boolean shouldMove = ((canPullDown && deltaY > 0) // 可以下拉，并且手指向下移动
                || (canPullUp && deltaY < 0) // 可以上拉，并且手指向上移动
                || (canPullUp && canPullDown) // 既可以上拉也可以下拉（这种情况出现在ScrollView包裹的View比ScrollView小）
        );
        if (shouldMove) {
          // 计算偏移量
          int offset = (int) (deltaY * MOVE_FACTOR);
          // Example: startY 100 and nowY 300 give deltaY 200 and offset 60, so the child is laid
          // out 60 px below originalRect.
          contentView.layout(originalRect.left, originalRect.top + offset,
              originalRect.right, originalRect.bottom + offset);
          isMoved = true;
          if (onScrollListener != null)
            onScrollListener.onScroll();
        }
        // With originalRect.top 0 and refreshWarnHeight 40, an offset of 60 gives 100, which is
        // over 90, so refresh is armed and the release hint is shown. Falling back under 90
        // disarms it; exactly 90 leaves the state unchanged.
        if (contentView.getTop() + refreshWarnHeight > 90) {
          readyToRefresh = true;
          refreshWarn.setText("松开同步");
        }
        if (readyToRefresh && contentView.getTop() + refreshWarnHeight < 90) {
          readyToRefresh = false;
          refreshWarn.setText("下拉刷新");
        }
        // A negative sum means the child has been pulled up past its resting place by more than
        // refreshWarnHeight. That arms load-more and shows its hint, and the hint stays visible
        // when the flag is cleared below.
        if (contentView.getTop() + refreshWarnHeight < 0) {
          readyToLoadMore = true;
          loadMoreWarn.setVisibility(View.VISIBLE);
        }
        if (readyToLoadMore && contentView.getTop() + refreshWarnHeight > 0) {
          readyToLoadMore = false;
        }
        break;
      }
      case MotionEvent.ACTION_UP:
        // 回缩动画
        if (isMoved) {
          // Snapshots used only by the log in onAnimationEnd.
          shownTop = contentView.getTop() + refreshWarnHeight;
          originalTop = originalRect.top + refreshWarnHeight;

          // The Y deltas are the dragged and resting tops plus refreshWarnHeight. They apply
          // relative to the layout restored right after startAnimation, so the child is seen
          // gliding back over ANIM_TIME ms.
          TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop() + refreshWarnHeight, originalRect.top + refreshWarnHeight);
          anim.setDuration(ANIM_TIME);
          // 动画开始时触发加载更多，结束时触发刷新或隐藏加载提示
          anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
              // Load-more fires at animation start only when refresh is not armed or has no
              // listener, so one release does not trigger both listeners.
              if ((mRefreshListener == null || readyToRefresh == false)
                  && mLoadmoreListener != null && readyToLoadMore == true) {
                mLoadmoreListener.onLoadMore();
              }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              Log.v("hehe", "contentView.getTop() : " + shownTop + " ||originalRect.top : " + originalTop);
              // Refresh wins over load-more at the end; otherwise an armed load-more just hides
              // its hint, since its listener already ran at the start.
              if (mRefreshListener != null && readyToRefresh == true) {
                refreshWarn.setText("下拉刷新");
                mRefreshListener.onRefresh();
              } else if (mLoadmoreListener != null && readyToLoadMore == true) {
                loadMoreWarn.setVisibility(View.GONE);
              }
              Log.v("hehe", "Animation Ends!!");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
          });
          contentView.startAnimation(anim);
          // 设置回到正常的布局位置

          contentView.layout(originalRect.left, originalRect.top,
              originalRect.right, originalRect.bottom);
          canPullDown = false;
          canPullUp = false;
          isMoved = false;
        }
        break;
      default:
        break;
    }
    // Every event still reaches ScrollView, so normal scrolling continues alongside the rebound.
    return super.dispatchTouchEvent(event);
  }

  /***
   * 根据 mView 是否可以移动来判断是否可以下拉.
   */
  private boolean isCanPullDown() {
    // True at the scroll top, or when the content's bottom lies within the viewport plus
    // refreshWarnHeight.
    return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY() + refreshWarnHeight;

  }

  /***
   * 内容底部已进入可见范围时可以上拉.
   */
  private boolean isCanPullUp() {
    // Example: content 1000, viewport 800, scrollY 150 and refreshWarnHeight 50 give 1000 <= 1000,
    // so pulling up is allowed.
    return contentView.getHeight() <= getHeight() + getScrollY() + refreshWarnHeight;

  }

  // 刷新操作接口
  public void setOnRefreshListener(OnRefreshListener listener) {
    mRefreshListener = listener;
  }

  public void setmLoadmoreListener(OnLoadMoreListener listener) {
    mLoadmoreListener = listener;
  }

  public interface OnRefreshListener {
    public void onRefresh();
  }

  public void setOnScrollListener(OnScrollListener listener) {
    onScrollListener = listener;
  }

  public interface OnScrollListener {
    public void onScroll();
  }

  public interface OnLoadMoreListener {
    public void onLoadMore();
  }

  public void setRefreshWarn(TextView refreshWarn) {
    this.refreshWarn = refreshWarn;
  }

  public void setLoadMoreWarn(TextView loadMoreWarn) {
    this.loadMoreWarn = loadMoreWarn;
  }

  public void setRefreshWarnHeight(int refreshWarnHeight) {
    this.refreshWarnHeight = refreshWarnHeight;
  }
}
