/*
 * Runs the "mine" screen: a column of lists beside a grid of emoticon thumbnails, with their
 * adapters, touch handlers and EventBus subscribers. Tapping a list row passes that list to the
 * grid adapter, posts title and button events, and slides a selector view from the previous row's
 * position to the tapped one. Share mode adds a header by running paired stretch animations on the
 * grid and the whole field. A getAll result starts a sync: on Wi-Fi, emoticons missing their
 * full-size file are fetched one at a time through downloadOne's callback chain; on other networks
 * a dialog asks first. deletedListIndex carries a row from the remove click to the later delete
 * result.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.Event.ChangeTitleTextEvent;
import com.bellatec.facehub.Event.CoverDownloadedEvent;
import com.bellatec.facehub.Event.HideEditBtnEvent;
import com.bellatec.facehub.Event.HideHeadEvent;
import com.bellatec.facehub.Event.PreviewShow;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.Event.ShowGuideShadeShareEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.Event.StopMineRefresh;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.ui.dialog.AddEmoticonDialog;
import com.bellatec.facehub.ui.dialog.CreateListDialog;
import com.bellatec.facehub.mineField.dialogs.Mine3GDialog;
import com.bellatec.facehub.ui.dialog.RemoveListDialog;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.ui.view.HeaderGridView;
import com.bellatec.facehub.view.ListViewKnowingOnTouch;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

public class MineViewController
{
    /**
     * Bound to emoticonGrid in the constructor; shows the current list's emoticons and holds the
     * selection and share state.
     */
    EmoticonThumbAdapter emoticonAdapter;
    /**
     * Bound to listList; holds the current list, edit mode and the scroll and top values that
     * onListClick uses between clicks.
     */
    ListNavAdapter listAdapter;

    private PtrClassicFrameLayout mineFramePtr;
    private Resources resources;
    private Context context;

    private HeaderGridView emoticonGrid;
    private ListViewKnowingOnTouch listList;
    private FrameLayout mineFieldAll;
    private MineShareHeader shareHeader;
    private View leftView;
    private View rightView;

    private FrameLayout titleField;
    private TextView syncText;

    /**
     * Filled by startDownload and drained by downloadOne, one emoticon per finished download.
     */
    private Queue<Emoticon> needDownload;

    /**
     * Holds -1 when no deletion is pending. The remove click sets it, and the delete result reads
     * it and then resets it to -1.
     */
    private int deletedListIndex = -1;

    /**
     * Starts true only when the "hasShownGuideShadeShare" preference is unset. Showing the guide
     * once clears it for the rest of this controller's life.
     */
    private boolean showShareGuide = false;

    /**
     * The context must be a FragmentActivity, because the dialog handlers cast it to one to get
     * the fragment manager. Registers this object with the default EventBus so the onEvent methods
     * below receive posts.
     */
    public MineViewController(PtrClassicFrameLayout mineFramePtr, HeaderGridView grid, ListViewKnowingOnTouch list, final Context context, final LayoutInflater inflater){
        Log.v("hehe","MineViewController");
        this.context = context;
        this.mineFramePtr = mineFramePtr;
        this.mineFieldAll = (FrameLayout) mineFramePtr.findViewById(R.id.mine_field_all);
        this.resources = context.getResources();
        emoticonGrid = grid;
        listList = list;

        leftView = mineFieldAll.findViewById(R.id.list_nav_back);
        rightView = mineFieldAll.findViewById(R.id.grid_back);

        shareHeader = (MineShareHeader)mineFieldAll.findViewById(R.id.mine_share_header);

        Boolean hasShownShareGuide = context.getSharedPreferences("guide",
                Context.MODE_PRIVATE).getBoolean("hasShownGuideShadeShare",false);
        showShareGuide = !hasShownShareGuide;

        // A touch on either background panel closes any open preview.
        mineFieldAll.findViewById(R.id.list_nav_back).setOnTouchListener(new HidePreviewClick());
        mineFieldAll.findViewById(R.id.grid_back).setOnTouchListener(new HidePreviewClick());

        syncText = (TextView)mineFieldAll.findViewById(R.id.sync_text);


        this.listAdapter = new ListNavAdapter(context);
        this.emoticonAdapter = new EmoticonThumbAdapter(context);

        this.emoticonAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmotionClick(v);
            }
        });
        this.emoticonGrid.setAdapter(this.emoticonAdapter);
        this.listList.setAdapter(this.listAdapter);

        this.listAdapter.setOnListItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListClick(v);
            }
        });

        listAdapter.setOnAddListClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateListDialog dialog = new CreateListDialog();
                dialog.setContext(context);
                // A context that is not a FragmentActivity fails here with a ClassCastException.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(),null);
            }
        });

        listAdapter.setOnRemoveListListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacehubApi api = FacehubApi.getApi();
                // The last remaining list cannot be removed. A toast is shown instead of the
                // dialog.
                if(api.getLists().size()==1){//已经只剩一个列表了，不能再删除了
                    Toast.makeText(context,"留一个列表嘛么么哒",Toast.LENGTH_SHORT).show();
                }else {
                    RemoveListDialog dialog = new RemoveListDialog();
                    dialog.setContext(context);
                    List l = (List) (v.getTag());
                    dialog.setList(l);
                    // The list's index is stored before the dialog opens, so the delete result can
                    // select a nearby row afterwards.
                    deletedListIndex = FacehubApi.getApi().getLists().indexOf(l);

                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
                }
            }
        });

        // Returning false lets the list scroll and handle clicks normally after the preview is
        // hidden.
        listList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePreview();
                return false;
            }
        });

        EventBus.getDefault().register(this);


        emoticonGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePreview();
                return false;
            }
        });


    }

    /**
     * Turns on share mode in the grid adapter, asks the head area to hide, slides the left column
     * and stretches the grid to make room for the share header.
     */
    public void startShare(){
        setOnShare(true);
        HideHeadEvent event = new HideHeadEvent();
        event.showHead = false;
        EventBus.getDefault().post(event);
        MySlideFadeInAnimation.startSlideAnimation(leftView, 5);
        stretch(true);

        // getCurrentList reloads the lists first when the adapter has no current list.
        HelpMethods.fastLog("待分享列表 : "+getCurrentList().getName()+
        "\n分享状态 : "+getCurrentList().isCanShare());
    }

    /**
     * Undoes startShare: leaves share mode, shows the head again, slides the left column back and
     * shrinks the grid.
     */
    public void exitShare(){
        setOnShare(false);
        HideHeadEvent event = new HideHeadEvent();
        event.showHead = true;
        EventBus.getDefault().post(event);

        MySlideFadeInAnimation.startSlideAnimation(leftView, 4);
        stretch(false);
    }


    /**
     * With s true, the field slides down by headHeight to reveal the share header and the grid
     * scales up to full height. With s false, it does the reverse and restores the bottom margin.
     * The new margin is committed through setLayoutParams only when the animation ends, so the
     * real layout changes after the visual change.
     */
    public void stretch(boolean s){
        shareHeader.setVisibility(View.VISIBLE);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mineFramePtr.getLayoutParams();
        final int h = mineFramePtr.getHeight();

        Resources res = mineFramePtr.getResources();
        // Estimated height of the share header, summed from its cover, paddings, preview image,
        // text size and two divider lines.
        int headHeight = res.getDimensionPixelSize(R.dimen.share_cover_height)
                +res.getDimensionPixelSize(R.dimen.share_header_padding_top)*2
                +res.getDimensionPixelSize(R.dimen.share_btn_padding_top)*2
                +res.getDimensionPixelSize(R.dimen.preview_share_image_height)
                +res.getDimensionPixelSize(R.dimen.preview_share_text_size)
                +res.getDimensionPixelSize(R.dimen.divider_line_height)*2;

        HelpMethods.fastLog("headHeight : "+headHeight+
                "\nshareHeader.getHeight() : "+shareHeader.getHeight());

        final int chinHeight = mineFramePtr.getResources().getDimensionPixelSize(R.dimen.chin_height);
        // Both animation sets run for 250 ms. A duration set on an AnimationSet overrides the
        // durations of its children.
        int duration = 250;

        AnimationSet animSet1 = new AnimationSet(true);
        AnimationSet animSet2 = new AnimationSet(true);
        animSet1.setDuration(duration);
        animSet2.setDuration(duration);

        if(s){
            params.bottomMargin=0;
            // Scales the grid's height from its shortened size to full. For example, h = 700 and
            // chinHeight = 100 start at 600/700, about 0.857.
            float start = ((h-chinHeight)/(float)h);

            // The pivot is the right edge and the top, so the grid grows leftward and downward
            // while its top-right corner stays fixed.
            ScaleAnimation ani = new ScaleAnimation(0.85714287f,1.0f,start,1.0f,
                    Animation.RELATIVE_TO_SELF,1.0f,
                    Animation.RELATIVE_TO_SELF,0.0f);
            animSet1.addAnimation(ani);


            // Starts headHeight above the final place and slides down to 0, bringing the share
            // header into view.
            TranslateAnimation ani2 = new TranslateAnimation(0,0,0-headHeight,0);
            ani2.setDuration(duration);
            ani2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // HelpMethods.isViewAnimating is a shared flag that stays true while either
                    // stretch animation runs.
                    HelpMethods.isViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HelpMethods.isViewAnimating = false;
                    shareHeader.setVisibility(View.VISIBLE);
                    mineFramePtr.setLayoutParams(params);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animSet2.addAnimation(ani2);

        }else{
            //chinHeight 因为要留一点空给分享按钮
            params.bottomMargin=chinHeight;
            // For example, h = 700 and headHeight = 140 gives 1.2.
            float start = (h + headHeight) / (float)h;
            ScaleAnimation ani = new ScaleAnimation(1.1428572f,1.0f,start,1.0f,
                    Animation.RELATIVE_TO_SELF,1.0f,
                    Animation.RELATIVE_TO_SELF,0.0f);
            animSet1.addAnimation(ani);

            // Slides the field up by headHeight, moving the share header out of view.
            TranslateAnimation ani2 = new TranslateAnimation(0,0,0,0-headHeight);
            ani2.setDuration(duration);
            ani2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    HelpMethods.isViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mineFramePtr.setLayoutParams(params);
                    // The header is hidden 10 ms after the layout change. The animating flag is
                    // cleared only after that.
                    shareHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareHeader.setVisibility(View.GONE);
                            HelpMethods.isViewAnimating = false;
                        }
                    },10);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animSet2.addAnimation(ani2);
        }


        // animSet1 scales the grid backdrop, while animSet2 moves the whole field, header
        // included.
        mineFramePtr.findViewById(R.id.grid_back).startAnimation(animSet1);
        mineFieldAll.startAnimation(animSet2);
    }


    /**
     * Posts a PreviewShow with show false and this controller as operator. Receivers close the
     * preview.
     */
    public void hidePreview(){
        PreviewShow event = new PreviewShow();
        event.show = false;
        event.operator = this;
        EventBus.getDefault().post(event);
    }



    /**
     * Selects the tapped row's list and animates the selector from where the previously tapped row
     * now sits. The row height comes from the first visible child, so rows are taken to share one
     * height.
     */
    public void onListClick(View view){
        int lastPosition = 0;//看不到就移到顶部
        if(listAdapter.getCount()>0) {
            View c = listList.getChildAt(0);
            if(c != null){
                int pos = listList.getFirstVisiblePosition();
                int listHeight = c.getHeight();
                // Absolute scroll offset of the list. For example, first visible position 3, row
                // height 100 and child top -20 give 320.
                int scrolly = pos * listHeight - c.getTop();
                int move = scrolly - listAdapter.scrollY;
                // Where the previously tapped row sits now. For example, lastTop 200 and 50 px of
                // scrolling since then give 150.
                int lastTop = listAdapter.lastTop - move;
                lastPosition = lastTop;

                // Saves the tapped row's top and the current scroll offset for the next click.
                listAdapter.lastTop = view.getTop();
                listAdapter.scrollY = scrolly;
            }
        }

        NavListViewHolder holder = (NavListViewHolder) view.getTag();
        // A row whose holder has no list is ignored apart from the log line.
        if (holder.list != null) {
            this.emoticonAdapter.setList(holder.list);

            RecordOperation.recordEvent(this.context,"我的列表-切换列表");
            if(isOnEdit()){
                RecordOperation.recordEvent(this.context,"我的列表-编辑列表-切换列表");
            }

            ChangeTitleTextEvent event = new ChangeTitleTextEvent();
            event.text = holder.list.getName();
            event.list = holder.list;
            EventBus.getDefault().post(event);

            listAdapter.setCurrentList(holder.list);
            listAdapter.setAnimating(true);

            // The "recent" list hides both the edit and share buttons and never shows the add
            // guide.
            if(holder.list.getUid().equals("recent")){
                HideEditBtnEvent event2 = new HideEditBtnEvent();
                event2.hideEditBtn = true;
                event2.hideShareBtn = true;
                EventBus.getDefault().post(event2);
                mineFieldAll.findViewById(R.id.guide_add).setVisibility(View.GONE);
            }else {
                shareHeader.setList(holder.list);
                    HideEditBtnEvent event2 = new HideEditBtnEvent();
                    event2.showEditBtn = true;
                    // The share button is offered only outside edit mode.
                    if(isOnEdit())
                        event2.showShareBtn = false;
                    else
                        event2.showShareBtn = true;
                    EventBus.getDefault().post(event2);
                autoShowAddGuide(holder.list);

                // The share guide is posted only on the first tap of an ordinary list.
                if(showShareGuide){
                    ShowGuideShadeShareEvent event3 = new ShowGuideShadeShareEvent();
                    EventBus.getDefault().post(event3);
                    showShareGuide = false;
                }
            }
            listAdapter.notifyDataSetChanged();
            this.emoticonAdapter.notifyDataSetChanged();

            int h = view.getTop();

            // The selector moves in 250 ms, while the two-argument overload uses 500 ms.
            moveSelector(lastPosition, h, 250);
        }
        Logger.d("test","点击高度 y="+view.getTop());
    }

    /**
     * Shows the add guide only when the list is empty and edit mode is off. A null list leaves the
     * guide as it is.
     */
    private void autoShowAddGuide(List list){


        if(list!=null){
            if(list.getCount() == 0 && !isOnEdit())
                mineFieldAll.findViewById(R.id.guide_add).setVisibility(View.VISIBLE);
            else
                mineFieldAll.findViewById(R.id.guide_add).setVisibility(View.GONE);
        }
    }


    final int DEFAULT_DURATION=500;
    /**
     * Animates the selector from y to yr. Both pixel positions are converted to fractions of the
     * parent's height, because the translation is RELATIVE_TO_PARENT.
     */
    private void moveSelector(int y,int yr, int duration){
        final View selector = mineFieldAll.findViewById(R.id.list_selector);
        View parent = (View)selector.getParent();



        int move = 0;
        // When moving downward, the target is raised by the difference between the selected and
        // normal row heights.
        if(yr>y){
            int dimenMove = resources.getDimensionPixelSize(R.dimen.list_nav_selected) - resources.getDimensionPixelSize(R.dimen.list_nav_height);
            move = -dimenMove;
            yr += move;
        }

        // The start is clamped to the parent's height. For example, parent 1000, y 1200 and yr 300
        // give startY 1.0 and endY 0.3.
        float start = (y > parent.getHeight())?parent.getHeight():y;
        float end = yr;
        float startY = start/parent.getHeight();
        float endY = end/parent.getHeight();

        FrameLayout.LayoutParams params1  = (FrameLayout.LayoutParams) selector.getLayoutParams();
        // With the top margin at 0, the fractions are measured from the parent's top.
        params1.topMargin = 0;
        int dur = duration;

        final AnimationSet animationSet = new AnimationSet(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_PARENT,startY,Animation.RELATIVE_TO_PARENT,endY);

        translateAnimation.setDuration(dur);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation){
                // The selector is visible only while it moves. At the end it is hidden, and the
                // adapter's animating flag is cleared so the rows redraw their own selected state.
                selector.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selector.setVisibility(View.GONE);
                listAdapter.setAnimating(false);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationSet.addAnimation(translateAnimation);
        final View target = selector;

        target.startAnimation(animationSet);
    }

    /**
     * Same as moveSelector with a 500 ms duration.
     */
    private void moveSelector(int y,int yr){
        moveSelector(y, yr, 500);
    }

    /**
     * In edit mode a tap toggles the emoticon's selection. Otherwise the add tile, recognized by
     * its thumbnail's tag, opens AddEmoticonDialog, and any other tile posts a PreviewShow with
     * the emoticon and the current list.
     */
    public void onEmotionClick(View v){
        EmoticonThumbAdapter.EmoticonThumbViewHolder holder = (EmoticonThumbAdapter.EmoticonThumbViewHolder) v.getTag();

        if (listAdapter.isOnEdit()) {
            emoticonAdapter.toggle(holder.emoticon);
            this.emoticonAdapter.notifyDataSetChanged();

            RecordOperation.recordEvent(v.getContext(),"我的列表-编辑列表-勾选表情");
        } else {
            if (holder.emoticonThumb.getTag() == "add_emoticon"){
                RecordOperation.recordEvent(v.getContext(),"我的列表-添加表情");
                AddEmoticonDialog addEmoticonDialog = new AddEmoticonDialog();
                addEmoticonDialog.setContext(v.getContext());
                addEmoticonDialog.show(((FragmentActivity)v.getContext()).getSupportFragmentManager(),null);
            }else {
                RecordOperation.recordEvent(v.getContext(),"我的列表-预览");
                PreviewShow event = new PreviewShow();
                event.show = true;
                event.operator = this;
                event.scene = RecordOperation.MainActivityScene.MINE_NOT_COPY;
                event.emoticon = holder.emoticon;
                event.list = listAdapter.getCurrentList();
                EventBus.getDefault().post(event);
            }

        }
    }






    /**
     * Declining the mobile-network dialog skips the downloads, hides the sync text and ends the
     * pull-to-refresh.
     */
    class NegativeOnClick implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            syncText.setVisibility(View.GONE);
            StopMineRefresh event = new StopMineRefresh();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Accepting the mobile-network dialog starts the downloads.
     */
    class PositiveOnClick implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            startDownload();
        }
    }

    public void addList(){

    }

    public void OnAddEmotcion(){

    }

    public void onEditMode(){

    }

    public void onEditFinish(){

    }


    public void onGetAll(){

    }

    /**
     * Returns what the grid adapter reports.
     */
    public HashSet<Emoticon> getSelectedEmoticons() {
        return emoticonAdapter.getSelectedEmoticons();
    }

    /**
     * If the adapter has no current list, the lists are reloaded first. It returns whatever the
     * adapter holds after that, which may still be null.
     */
    public List getCurrentList(){
        List currentList = this.listAdapter.getCurrentList();
        if(currentList==null){
            loadData();
        }
        return listAdapter.getCurrentList();
    }

    public void clearSelect(){
        emoticonAdapter.clearSelect();
    }
    /**
     * Clears the adapter's animating flag before setLists, so no row is left waiting for a
     * selector animation that may not finish.
     */
    public void loadData() {
        listAdapter.setAnimating(false);
        listAdapter.setLists();
        this.emoticonAdapter.notifyDataSetChanged();
    }



    /**
     * Collects, across every list, the emoticons that lack a full-size file. The HashSet keeps an
     * emoticon that appears in several lists from being queued twice, as far as Emoticon equality
     * allows. total is the queue length at the start.
     */
    private void startDownload(){
        HashSet<Emoticon> downloadSet = new HashSet<Emoticon>();
        FacehubApi api = FacehubApi.getApi();

        for (int l = 0; l < api.getLists().size(); l++) {
            List list = api.getLists().get(l);
            for(int i = 0; i < list.getCount();i++){
                Emoticon emo = list.getEmotcionAt(i);
                if(!emo.hasFile(Emoticon.Size.FULL)){
                    downloadSet.add(emo);
                }
            }
        }
        needDownload = new LinkedList<>(downloadSet);
        total = needDownload.size();
        downloadOne();
    }

    /**
     * Progress counters for one sync run. downloadOne resets all three when the queue runs out.
     */
    int total=0;
    int success = 0;
    int fail = 0;

    /**
     * Downloads run one after another: each callback updates the counters, then starts the next
     * download. An empty queue ends the sync and resets total, success and fail. When the user is
     * not logged in, the queue is emptied so the sync finishes at once.
     */
    private void downloadOne(){
        if(!FacehubApi.getApi().getUser().isLoginin()){
            this.needDownload.clear();
        }
        // poll returns null on an empty queue, which ends the sync.
        Emoticon emo = needDownload.poll();

        if(emo==null){
            Logger.d("hehe","All download over");
            syncText.setText("同步成功");
            // "Sync succeeded" stays visible for 500 ms before the text is hidden and
            // StopMineRefresh is posted. The text appears even when some downloads failed.
            syncText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncText.setVisibility(View.GONE);
                    StopMineRefresh event = new StopMineRefresh();
                    EventBus.getDefault().post(event);
                }
            },500);
            if(fail!=0){
                Logger.d("hehe",fail + " 个表情下载失败");
            }
            total = success = fail = 0;
            return;
        }

        // The next download starts only from this callback, so at most one download from this
        // queue is in flight.
        FacehubApi.getApi().getEmoticonApi().download(emo, Emoticon.Size.FULL, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object thumbPath) {
                success ++;
                // Progress shows successes over total. For example, 3 done out of 10 reads 3/10.
                // Failures never advance the shown number.
                syncText.setText("同步中"+success+"/"+total);
                //当前list
                if(listAdapter.getCurrentList()!=null){
                    // Rebinds the current list so the newly downloaded file is drawn.
                    emoticonAdapter.setList(listAdapter.getCurrentList());
                }
                emoticonAdapter.notifyDataSetChanged();
                Logger.d("hehe","success ="+success+" fail ="+fail);
                downloadOne();
            }

            @Override
            public void onError(Exception e) {
                fail ++;
                Logger.d("hehe","success ="+success+" fail ="+fail);
                downloadOne();

            }
        });

    }


    /**
     * Only results with an ok status are handled. Failed operations are ignored here.
     */
    public void onEvent(ResultEvent event){
        if(event.status.type ==  Status.Type.ok){
            switch (event.type){
                case save_package:
                    // Fetching everything sends back a getAll result, which this method handles
                    // below.
                    FacehubApi.getApi().getAll();
                    break;
                case delete:
                    loadData();
                    // Rows are shown in reverse list order, so the list index is mirrored to a
                    // row position, counted from the first visible row. For example, 4 rows and
                    // index 1 gives 3. Removing index 0 moves two further up.
                    int idx = listAdapter.getCount() - deletedListIndex - listList.getFirstVisiblePosition();//list顺序是反着来的
                    if(deletedListIndex == 0)idx -= 2;
                    // Clicking the row at the mirrored position selects a neighbour of the deleted
                    // list, through the usual onListClick path.
                    listList.getChildAt(idx).callOnClick();
                    Log.v("hehe","deleted index : "+deletedListIndex);
                    deletedListIndex = -1;
                    break;
                case remove_emotion:
                    Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                    emoticonAdapter.clearSelect();
                    emoticonAdapter.notifyDataSetChanged();
                    break;
                case add_emotion:
                    // Refreshes the add guide for the list that gained emoticons before the data
                    // is reloaded.
                    autoShowAddGuide(event.list);
                    Log.v("hehe","list.getCount : "+event.list.getCount());
                    emoticonAdapter.clearSelect();
                    loadData();
                    break;
                case create:
                    loadData();
                    break;

                case getAll:
                    Logger.v("hehe","Current List : "+getCurrentList());
                    syncText.setVisibility(View.VISIBLE);
                    // A download size of 0 means nothing is missing. A short success message is
                    // shown for 300 ms, and the method returns without checking the network.
                    if(event.fsize == 0){
                        syncText.setText("同步成功");
                        syncText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                syncText.setVisibility(View.GONE);
                            }
                        },300);
                        loadData();
                        return;
                    }
                    // On Wi-Fi the download starts without asking. On any other network,
                    // Mine3GDialog shows the count and size, and its buttons lead to
                    // PositiveOnClick or NegativeOnClick.
                    if(FacehubApi.NetworkType_2 == FacehubApi.NetworkType.Wifi){
                        startDownload();
                        loadData();
                    }else {
                        Mine3GDialog dialog = new Mine3GDialog();
                        dialog.setParams(event.fcount, event.fsize, new PositiveOnClick(), new NegativeOnClick());
                        try{
                            dialog.show(((FragmentActivity) mineFieldAll.getContext()).getSupportFragmentManager(), null);
                        }catch (Exception e){
                            e.getStackTrace();
                            Logger.e("hehe", e.toString());
                            syncText.setVisibility(View.GONE);
                        }
                    }

                    break;
                default:

            }
        }
    }


    /**
     * Re-reads the lists so a newly downloaded cover shows in its row.
     */
    public void onEvent(CoverDownloadedEvent event){
        listAdapter.setLists();

    }


    public boolean isNoneSelected(){

        return this.emoticonAdapter.isNoneSelected();
    }

    public boolean isOnEdit() {
        return this.listAdapter.isOnEdit();
    }


    /**
     * Clears the selection before both adapters switch mode, so no selection carries into or out
     * of edit mode.
     */
    public void setOnEdit(boolean onEdit) {
        emoticonAdapter.clearSelect();
        emoticonAdapter.notifyDataSetChanged();
        listAdapter.setOnEdit(onEdit);
        emoticonAdapter.setOnEdit(onEdit);

        listAdapter.notifyDataSetChanged();
    }

    public boolean isOnShare() {
        return emoticonAdapter.isOnShare();
    }
    /**
     * Closes the preview before the grid changes mode.
     */
    public void setOnShare(boolean onShare) {
        hidePreview();
        emoticonAdapter.setOnShare(onShare);
        emoticonAdapter.notifyDataSetChanged();
    }



    /**
     * Renames the adapter's current list.
     */
    public void rename(String text) {
        listAdapter.getCurrentList().rename(text);
    }

    /**
     * Closes the preview on down, move, cancel and scroll touches, but not on up or pointer up and
     * down. It always returns false so the view still handles the touch.
     */
    class HidePreviewClick implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action){
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_DOWN:
                    hidePreview();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    hidePreview();
                    break;
                case MotionEvent.ACTION_MOVE:
                    hidePreview();
                    break;
                case MotionEvent.ACTION_SCROLL:
                    hidePreview();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }
            return false;
        }
    }
}
