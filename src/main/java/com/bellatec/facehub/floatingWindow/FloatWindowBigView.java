/*
 * Builds the expanded floating window from floating_window_big, storing its declared width and
 * height in static fields. The close button removes both windows through MyWindowManager and stops
 * FloatWindowService; the back button only swaps this window for the small one. The grid stays
 * empty until loadFloatEmoticons attaches an adapter, which then shows nine cells filled from the
 * "recent" list. A tapped emoticon is passed to Emoticon.send with a target chosen from the
 * package name last given to setTopAppName, and nothing is sent when that name matches none of the
 * cases.
 */
package com.bellatec.facehub.floatingWindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.services.FloatWindowService;
import com.bellatec.facehub.view.DynamicHeightDraweeView;

public class FloatWindowBigView extends FrameLayout {

    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;

    /**
     * Empty until setTopAppName is called, and an empty or unknown name matches no case, so a tap
     * sends nothing.
     */
    private String topAppName="";
    private GridView floatGrid;
    /**
     * Created lazily by loadFloatEmoticons.
     */
    private FloatAdapter adapter;
    private Context mContext=null;

    /**
     * 大悬浮窗的构造函数
     */
    public FloatWindowBigView(final Context context) {
        super(context);
        mContext=context;
        LayoutInflater.from(context).inflate(R.layout.floating_window_big, this);
        View view = findViewById(R.id.big_window_layout);
        floatGrid=(GridView) findViewById(R.id.float_grid);
        // These are the sizes declared in the inflated layout, not measured ones, since no layout
        // pass has run in the constructor; the static fields are overwritten by each new instance.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        Button close = (Button) findViewById(R.id.close);
        Button back = (Button) findViewById(R.id.back_btn);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWindowManager.removeBigWindow(context);
                MyWindowManager.removeSmallWindow(context);
                Intent intent = new Intent(getContext(), FloatWindowService.class);
                context.stopService(intent);
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWindowManager.removeBigWindow(context);
                MyWindowManager.createSmallWindow(context);
            }
        });
    }

    public void loadFloatEmoticons(){
        // The adapter is created and attached once; later calls only refresh the grid so it
        // rebinds the recent list's current contents.
        if(adapter==null){
            adapter=new FloatAdapter();
            floatGrid.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    class FloatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is nine whatever the recent list's size; the click handler below checks
            // for a null emoticon before sending.
            return 9;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null)
                view= LayoutInflater.from(mContext).inflate(R.layout.test_float_grid_item,viewGroup,false);
            // The recent list is looked up on every bind, so each cell shows the list as it is at
            // draw time.
            List list = FacehubApi.getApi().getListContainer().get("recent");
            final Emoticon emoticon = list.getEmotcionAt(i);
            DynamicHeightDraweeView img=(DynamicHeightDraweeView)view.findViewById(R.id.float_image);
            img.setHeightRatio(1d);
            img.setEmoticon(emoticon);
            // The listener captures this bind's emoticon, and a new one replaces it each time the
            // cell is rebound.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HelpMethods.fastLog("click");
                    // A tap needs both an emoticon and a full-size file path; without either, it
                    // is logged and ignored.
                    if(emoticon==null||emoticon.getFilePath(Emoticon.Size.FULL)==null){
                        HelpMethods.fastLog("null");
                        return;
                    }
                    switch(topAppName){
                        case "com.tencent.mobileqq":emoticon.send(getContext(), "qq");break;
                        case "com.tencent.mm":emoticon.send(getContext(), "wechat");break;
                        case "com.sina.weibo":emoticon.send(getContext(), "weibo");break;
                    }

                }
            });

            return view;
        }
    }

    public void setTopAppName(String name){
        topAppName = name;
    }

}
