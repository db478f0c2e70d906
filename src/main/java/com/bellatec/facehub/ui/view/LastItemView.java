/*
 * Shows one of four end-of-list states by changing a single inflated layout that holds an animated
 * dog gif and a message line. setItemType stores the mode for getItemType and sets the text and
 * gif visibility for it. HIDE hides the whole inflated layout instead.
 */
package com.bellatec.facehub.ui.view;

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
    public static final int HIDE = 4;


    private int itemType = LOADMORE;

    private View view;
    private WebGifView mDogView;
    private TextView mTvMessage;

    public LastItemView(Context context) {
        this(context, null);
    }

    public LastItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with a null root, so layout attributes on the XML root are not applied, and the
        // view is added with default FrameLayout params.
        view = LayoutInflater.from(context).inflate(R.layout.view_lastitem, null);
        addView(view);

        mDogView = (WebGifView) view.findViewById(R.id.last_item_gif_dog);
        mDogView.setGifResource(R.drawable.doge);
        mTvMessage = (TextView) view.findViewById(R.id.last_item_tv_message);
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int type) {
        itemType = type;
        // Making the layout visible first means any mode other than HIDE undoes an earlier HIDE.
        // An unlisted type only stores the value and shows the layout.
        view.setVisibility(VISIBLE);
        switch (type) {
            case LOADMORE:
                mTvMessage.setVisibility(VISIBLE);
                mTvMessage.setText("加载中...");
                mDogView.setVisibility(VISIBLE);

                break;
            case EMPTY:
                mTvMessage.setVisibility(VISIBLE);
                mTvMessage.setText("ヽ(´･ω･`)ﾉ没有更多了");
                mDogView.setVisibility(GONE);
                break;

            case ERROR:
                mTvMessage.setVisibility(VISIBLE);
                mTvMessage.setText("客官你还没有联网呢~￣へ￣~");
                mDogView.setVisibility(GONE);
                break;
            case HIDE:
                view.setVisibility(GONE);
                break;


        }
    }

}
