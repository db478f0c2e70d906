/*
 * Fills one page of an eight-cell emoticon grid and turns touches on its cells into previews and
 * sends. In list mode each cell reads its emoticon from the FacehubApi list container at
 * page*8+position. In emoticon mode it reads from a slice copied by setEmoticons. Both modes start
 * downloads at a size chosen for the network and call notifyDataSetChanged as each one finishes.
 * Touch state, the long-press timer and packName live in fields shared by every cell; holding for
 * 300 ms posts a show-preview event, and lifting sooner downloads the full image and sends it
 * through a channel picked by packName.
 */
package com.bellatec.facehub.floatingWindow.floatBanner.floatGridPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.Logger;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.MainActivity;
import com.bellatec.facehub.floatingWindow.FloatPreviewEvent;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FloatGridAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * getCount always returns this, so every page renders eight cells and getView hides the ones
     * with no emoticon.
     */
    private final int EACH_PAGE_COUNT = 8;
    /**
     * Zero-based page index; in list mode it offsets each cell into the list by page*8.
     */
    private int page = 0;
    private String listId;
    private ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
    private boolean isListMode = true;
    private String packName = "";
    /**
     * Only setEmoticons can make this true; cell 7 then becomes a link to the main activity
     * instead of an emoticon.
     */
    private boolean isLastPage = false;
    /**
     * When true getView makes every cell invisible; setPage and setEmoticons reset it to false, so
     * it only lasts if set without them.
     */
    private boolean isBackGround = false;

    public FloatGridAdapter(Context c) {
        mContext = c;
    }
    public void setPackName(String pack_name){
        this.packName = pack_name;
    }
    /**
     * Clears the copied emoticons and refreshes before loading, so cells bound earlier re-read the
     * list for the new page.
     */
    public void setPage(String listId, int page) {
        this.page = page;
        this.listId = listId;
        isBackGround = false;
        isListMode = true;
        isLastPage = false;
        emoticons.clear();
        notifyDataSetChanged();
        autoLoadList(listId, page);
    }
    private void autoLoadList(String listId, final int page){
        List list = (List)FacehubApi.getApi().getListContainer().get(listId);
        if (list != null){
            // For example, page 2 of a 20-item list covers indices 16 to min(24, 20) = 20, which
            // is four emoticons.
            int pFromInex = page * EACH_PAGE_COUNT;
            int pToIndex = Math.min( ( page + 1 ) * EACH_PAGE_COUNT , list.getCount());
            for (int i = pFromInex; i < pToIndex; i++ ){
                Emoticon eme = list.getEmotcionAt(i);
                Emoticon.Size autoSize = HelpMethods.getAutoSizeByNetType();
                // Only emoticons with no file at the chosen size are fetched; each success redraws
                // the grid so the new file shows.
                if (eme.getFilePath(autoSize) == null){
                    FacehubApi.getApi().getEmoticonApi().download(eme, autoSize, new ResultHandlerInterface() {
                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onResponse(Object result) {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
    public void setEmoticons(ArrayList<Emoticon> es, int page){
        isBackGround = false;
        isListMode = false;
        isLastPage = false;
        this.page = page;
        listId = null;
        emoticons.clear();
        // Copies from page*8 to the end of the source; only the first eight are shown because
        // getCount is 8, and a start past the end copies nothing, so every cell is hidden.
        int pFromInex = page * EACH_PAGE_COUNT;
        for (int i = pFromInex; i < es.size(); i++ ){
            emoticons.add(es.get(i));
        }
        // True only on page index 4 of a source holding at least 40 items; for example, 45 items
        // on page 4 gives true.
        isLastPage = ( (es.size() >= 40) && (page == 4)) ? true : false;
        autoLoadEmoticons(emoticons);
    }
    private void autoLoadEmoticons(ArrayList<Emoticon> ems){
        //只加载前8个
        int l = Math.min(ems.size(), 8);
        // Unlike the list path, every non-null entry is requested without first checking for a
        // local file.
        for (int i = 0; i < l; i++){
            Emoticon.Size autoSize = HelpMethods.getAutoSizeByNetType();
            if (ems.get(i) != null){
                FacehubApi.getApi().getEmoticonApi().download(ems.get(i), autoSize, new ResultHandlerInterface() {
                    @Override
                    public void onError(Exception e) {
                    }
                    @Override
                    public void onResponse(Object result) {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
    public void setBackGround(boolean is_back) {
        this.isBackGround = is_back;
    }
    @Override
    public int getCount() {
        return EACH_PAGE_COUNT;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result = null;
        Holder holder = null;
        // The Holder stored in the tag lets recycled cells skip findViewById and lets the touch
        // code find the bound emoticon.
        if (convertView == null){
            result = LayoutInflater.from(mContext).inflate(R.layout.float_grid_item,parent,false);
            holder = new Holder();
            holder.imgView = ((DynamicHeightDraweeView)result.findViewById(R.id.img));
            holder.moreShade = result.findViewById(R.id.more_shade);
            result.setTag(holder);
        }
        else {
            result = convertView;
            holder = (Holder)result.getTag();
        }
        // Reset on every bind because a recycled cell may still carry the square ratio or the
        // visible shade from its last use.
        holder.imgView.setHeightRatio(1);
        holder.moreShade.setVisibility(View.GONE);
        if (isBackGround){
            result.setVisibility(View.INVISIBLE);
        }
        else {
            if (!isListMode) {
                // Cells past the copied slice stay hidden and lose their click listener.
                if (position >= emoticons.size()) {
                    result.setOnClickListener(null);
                    result.setVisibility(View.INVISIBLE);
                    ((Holder)(result.getTag())).imgView.setResourceImage(R.id.loading);
                }
                else {
                    Emoticon emoticon = emoticons.get(position);
                    result.setVisibility(View.VISIBLE);
                    result.setOnTouchListener(new OnItemTouch());
                    result.setOnClickListener(null);
                    // Position 7 is the last of the eight cells; there the touch listener is
                    // dropped so taps reach the click listener that opens the main app.
                    if (isLastPage && position == 7){
                        holder.moreShade.setVisibility(View.VISIBLE);
                        result.setOnTouchListener(null);
                        result.setOnClickListener(new OnMoreClick());
                    }
                    // The touch handler and sendEmoticon read this field through the view tag.
                    holder.emoticon = emoticon;
                    holder.imgView.setStaticEmoticon(emoticon);
                }
            }
            else {
                // For example, page 1 with position 3 maps to list index 11.
                int realPosition = page * EACH_PAGE_COUNT + position;
                List list = (List) FacehubApi.getApi().getListContainer().get(listId);
                if (list != null) {
                    Emoticon eme = list.getEmotcionAt(realPosition);
                    result.setVisibility(View.VISIBLE);
                    result.setOnTouchListener(new OnItemTouch());
                    result.setOnClickListener(null);
                    // When the list gives no emoticon at that index the cell is hidden and left
                    // with no listeners.
                    if (eme == null) {
                        result.setVisibility(View.INVISIBLE);
                        result.setOnTouchListener(null);
                        result.setOnClickListener(null);
                        ((Holder) result.getTag()).imgView.setResourceImage(R.id.loading);
                    }
                    else {
                        holder.emoticon = eme;
                        holder.imgView.setStaticEmoticon(list.getEmotcionAt(realPosition));
                    }
                }
            }
        }
        return result;
    }
    class Holder{
        DynamicHeightDraweeView imgView;
        View moreShade;
        Emoticon emoticon;
    }
    /**
     * A single timer runnable shared by all cells; its emoticon is overwritten on every touch
     * event before it can fire.
     */
    private MyRunnable task = new MyRunnable();
    /**
     * Prevents a second ACTION_DOWN from posting another timer until an up or cancel resets it.
     */
    private boolean isTouchedOnce = false;
    /**
     * Set by the timer after 300 ms; when it is true on ACTION_UP the emoticon is not sent.
     */
    private boolean isLongPressed = false;
    /**
     * A Handler built with no arguments posts to the thread that created the adapter, so the timer
     * runs on that thread.
     */
    final Handler handler = new Handler();
    Runnable mLongPressedTask = new Runnable() {
        @Override
        public void run() {
            isLongPressed = true;
            HelpMethods.fastLog("长按Long press!");
        }
    };
    /**
     * Casts mContext to Activity to finish it and then starts MainActivity from it, so the adapter
     * must be built with an Activity context.
     */
    class OnMoreClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-搜索-进入主应用界面");
            ((Activity)mContext).finish();
            Intent intent = new Intent(mContext, MainActivity.class);
            mContext.startActivity(intent);
        }
    }

    class OnItemTouch implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only cells bound through getView carry a Holder tag; other views fall through
            // untouched.
            if (!(v.getTag() instanceof Holder)){
                return false;
            }
            else {
                // A multi-finger touch, or any touch while HelpMethods.isViewAnimating is set, is
                // consumed and does nothing.
                if (event.getPointerCount() > 1 || HelpMethods.isViewAnimating){
                    return true;
                }
                else {
                    Emoticon emoticon = ((Holder) v.getTag()).emoticon;
                    task.emoticon3 = emoticon;
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN://down
                            if (!isTouchedOnce) {
                                isTouchedOnce = true;
                                isLongPressed = false;
                                // The 300 ms delay is what separates a long press (preview) from a
                                // tap (send).
                                handler.postDelayed(task, 300);
                            }
                            return false;
                        case MotionEvent.ACTION_MOVE://move
                            // Movement before the long press fires posts a hide event; once the
                            // preview is showing, movement leaves it up.
                            if (!isLongPressed) {
                                previewEmoticon(emoticon,false);
                                return true;
                            }else{
                                return true;
                            }
                        // A cancelled gesture clears both flags and the pending timer and hides
                        // any preview, so the next touch starts fresh.
                        case MotionEvent.ACTION_CANCEL:
                            isTouchedOnce = false;
                            isLongPressed = false;
                            handler.removeCallbacks(task);
                            previewEmoticon(emoticon, false);
                            return true;
                        case MotionEvent.ACTION_UP://up
                            isTouchedOnce = false;
                            if (!isLongPressed) {//短按
                                // Only a press released before the timer fires sends the emoticon.
                                sendEmoticon(v);
                                HelpMethods.fastLog("短按");
                            }
                            isLongPressed = false;
                            handler.removeCallbacks(task);
                            previewEmoticon(emoticon,false);
                            return false;
                    }
                    return false;
                }
            }
        }
    }
    /**
     * Fetches the full-size image first and only sends from the callback, once the file can be
     * checked; the view's context is cast to Activity or FragmentActivity, depending on the
     * target.
     */
    private void sendEmoticon(final View v){
        if (!(v.getTag() instanceof Holder))
            return;
        final Emoticon eme = ((Holder) v.getTag()).emoticon;
        FacehubApi.getApi().getEmoticonApi().download(eme, Emoticon.Size.FULL, new ResultHandlerInterface() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(v.getContext(), "图片有误，无法发送！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(Object result) {
                if (eme == null || eme.getFilePath(Emoticon.Size.FULL) == null){
                    Toast.makeText(v.getContext(), "图片有误，无法发送！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The foreground app's package name picks the channel string passed to
                // Emoticon.send; an unmatched name is only logged.
                switch (packName){
                    case "com.tencent.mobileqq":
                        FacehubApi.getApi().qq.setActivity((Activity)v.getContext());
                        eme.send("qq");
                        RecordOperation.recordEvent(v.getContext(),"浮窗-发送-QQ");
                        break;
                    // These three package names are matched but send nothing.
                    case "com.tencent.mobileqqi":break;
                    case "com.tencent.qq.kddi":break;
                    case "com.tencent.qqlite":break;

                    case "com.tencent.mm":
                        // The loading dialog is shown before the install check and is closed after
                        // 1 unit when the app is missing, and after 3 units otherwise.
                        final LoadingDialog ld = new LoadingDialog();
                        ld.show(((FragmentActivity)(v.getContext())).getSupportFragmentManager(), null);
                        if (!FacehubApi.getApi().wechat.hasWechat()) {
                            Toast.makeText(v.getContext(), "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
                            ld.closeInTime(1);
                        } else {
                            Logger.v("test", "click wechat_btn_group");
                            // The send runs 500 ms later through the cell's own message queue,
                            // after the dialog is up.
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    eme.send("wechat");
                                    RecordOperation.recordEvent(mContext,"浮窗-发送-微信");
                                }
                            }, 500);
                            ld.closeInTime(3);
                        }
                        break;

                    case "com.sina.weibo":
                        // The context is given to the API's weibo member before send.
                        FacehubApi.getApi().weibo.setContext(v.getContext());
                        RecordOperation.recordEvent(v.getContext(),"浮窗-发送-微博");
                        eme.send("weibo");
                        break;
                    default:
                        HelpMethods.fastLog("当前应用：" + packName);
                        break;
                }
            }
        });
    }
    /**
     * Same routing as sendEmoticon, but with no download: it only sends when the full-size file is
     * already on disk.
     */
    class OnEmoticonClick implements View.OnClickListener{
        @Override
        public void onClick(final View v) {
            if ((v.getTag() instanceof Holder)){
                final Emoticon eme = ((Holder) v.getTag()).emoticon;
                if (eme == null || eme.getFilePath(Emoticon.Size.FULL) == null){
                    Toast.makeText(v.getContext(), "图片有误，无法发送！", Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (packName){
                    case "com.tencent.mobileqq":
                        FacehubApi.getApi().qq.setActivity((Activity)v.getContext());
                        eme.send("qq");
                        RecordOperation.recordEvent(v.getContext(),"浮窗-发送-QQ");
                        break;
                    case "com.tencent.mobileqqi":break;
                    case "com.tencent.qq.kddi":break;
                    case "com.tencent.qqlite":break;

                    case "com.tencent.mm":
                        final LoadingDialog ld = new LoadingDialog();
                        ld.show(((FragmentActivity)(v.getContext())).getSupportFragmentManager(), null);
                        if (!FacehubApi.getApi().wechat.hasWechat()) {
                            Toast.makeText(v.getContext(), "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
                            ld.closeInTime(1);
                        } else {
                            Logger.v("test", "click wechat_btn_group");
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    eme.send("wechat");
                                    RecordOperation.recordEvent(mContext,"浮窗-发送-微信");
                                }
                            }, 500);
                            ld.closeInTime(3);
                        }
                        break;

                    case "com.sina.weibo":
                        FacehubApi.getApi().weibo.setContext(v.getContext());
                        RecordOperation.recordEvent(v.getContext(),"浮窗-发送-微博");
                        eme.send("weibo");
                        break;
                    default:
                        HelpMethods.fastLog("当前应用：" + packName);
                        break;
                }
            }
        }
    }
    /**
     * Posts a FloatPreviewEvent on the default EventBus; subscribers elsewhere decide how to show
     * or hide the preview.
     */
    private void previewEmoticon(Emoticon eme, boolean isShow) {
        FloatPreviewEvent event = new FloatPreviewEvent();
        event.emoticon = eme;
        event.show = isShow;
        EventBus.getDefault().post(event);
    }
    //长按：显示预览
    class MyRunnable implements Runnable {
        /**
         * Written by OnItemTouch on every event, so the preview shows whichever emoticon was
         * touched last.
         */
        public Emoticon emoticon3;
        @Override
        public void run() {
                    // Shows the preview and marks the long press, which makes the following
                    // ACTION_UP skip sending.
                    previewEmoticon(emoticon3, true);
                    isLongPressed = true;
                    HelpMethods.fastLog("长按Long press!");
        }
    }
}
