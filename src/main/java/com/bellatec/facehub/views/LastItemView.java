/*
 * Footer cell for a list whose state is chosen by setItemType. LOADMORE shows a loading message
 * with the animated doge gif, while EMPTY and ERROR show their own messages and hide the gif. The
 * type is stored for getItemType; any other int is stored but leaves the views unchanged.
 */
package com.bellatec.facehub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.view.gifDisplay.WebGifView;

public class LastItemView extends FrameLayout {
    public static final int LOADMORE = 1;
    public static final int EMPTY = 2;
    public static final int ERROR = 3;
    /**
     * Starts as LOADMORE, but the message and gif visibility are set only by setItemType, so the
     * layout's own state shows until it is called.
     */
    private int itemType = LOADMORE;

    private WebGifView mDogView;
    private TextView mTvMessage;

    public LastItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_lastitem, null);
        addView(view);
        mDogView = (WebGifView) view.findViewById(R.id.last_item_gif_dog);
        mTvMessage = (TextView) view.findViewById(R.id.last_item_tv_message);
        mDogView.setGifResource(R.drawable.doge);
    }

    public int getItemType() {
        return itemType;
    }

    public LastItemView(Context context) {
        this(context, null);

    }

    public void setItemType(int type) {
        itemType = type;
        switch (type) {
            case LOADMORE:
                mTvMessage.setText("加载中...");
                mDogView.setVisibility(VISIBLE);
                break;
            case EMPTY:
                mTvMessage.setText("ヽ(´･ω･`)ﾉ没有更多了");
                mDogView.setVisibility(GONE);
                break;
            case ERROR:
                mTvMessage.setText("客官你还没有联网呢~￣へ￣~");
                mDogView.setVisibility(GONE);
                break;
            default:
                break;
        }

    }
}
