package com.bellatec.facehub.floatingWindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.activitiy.FloatActivity;
import com.bellatec.facehub.utils.ViewUtils;

/**
 * The small floating button shown over a chat app. It can be dragged anywhere on the screen; a tap
 * opens the floating send panel for the chat app in front.
 */
public class FloatWindowSmallView extends LinearLayout {

    /**
     * 记录小悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public static int viewHeight;

    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数，由MyWindowManager在添加前设置
     */
    private WindowManager.LayoutParams mParams;

    private final int statusBarHeight;
    private final int touchSlop;

    /**
     * Finger position on the screen (y without the status bar) now and at the press, and inside
     * the view at the press.
     */
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInView;
    private float yInView;

    public FloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        View view = findViewById(R.id.small_window_layout);
        // Sizes come from the layout file, not from measuring; they are static, so MyWindowManager
        // reads them only after this constructor has run.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        statusBarHeight = ViewUtils.getStatusBarHeight(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // Raw y counts from the top of the screen; taking off the status bar gives window
                // y. E.g. rawY 500 with a 50 px bar is 450.
                yDownInScreen = event.getRawY() - statusBarHeight;
                xInScreen = xDownInScreen;
                yInScreen = yDownInScreen;
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - statusBarHeight;
                // 手指移动的时候更新小悬浮窗的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // A release close to the press point counts as a tap, not a drag.
                if (Math.abs(xInScreen - xDownInScreen) < touchSlop
                        && Math.abs(yInScreen - yDownInScreen) < touchSlop) {
                    openSendPanel();
                }
                break;
        }
        // Consuming every event, starting with ACTION_DOWN, is what makes MOVE and UP reach this
        // view.
        return true;
    }

    /**
     * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    private void updateViewPosition() {
        // Subtracting the press point inside the view keeps that same point under the finger.
        // setParams must have run before the first move.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Opens the send panel, telling it which chat app is in front so it sends there.
     */
    private void openSendPanel() {
        Intent intent = new Intent(getContext(), FloatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pack_name", MyWindowManager.getCurrentAppName());
        getContext().startActivity(intent);
    }
}
