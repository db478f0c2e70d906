/*
 * Fills a fixed grid of eight cells for the floating emoticon panel. The cells come either from a
 * shared list looked up by id (setPage) or from a copied slice of a caller's emoticon array
 * (setEmoticons). getView reads whichever source the last setter chose and shows a loading, failed
 * or downloaded image. It also starts downloads whose callbacks call notifyDataSetChanged, which
 * binds the grid again. Each shown cell gets an OnItemTouch listener: a press held 300 ms posts a
 * preview event through MyRunnable, while a shorter tap calls sendEmoticon, which downloads the
 * full size and sends it to the target chosen by setSendType. The touch flags, the long-press task
 * and the send lock belong to the adapter, so all cells share one gesture at a time.
 */
package com.bellatec.facehub.floatingWindow;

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

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.events.FloatPreviewEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.activitiy.FloatActivity;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.ui.view.GifFlag;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class FloatGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the pending one-second release of isSending; sendEmoticon replaces the runnable each
     * time it locks.
     */
    private Handler floatHandler;
    private Runnable floatRunnable;
    /**
     * Cells per page and the page offset unit: page n starts at item n * 8. getCount returns the
     * same number as a literal.
     */
    private final int EACH_PAGE_COUNT = 8;
    private int page = 0;
    private String listId;
    private ArrayList<Emoticon> emoticons = new ArrayList<>();
    /**
     * Selects the data source in getView: true reads the list named by listId, false reads the
     * local emoticons copy.
     */
    private boolean isListMode = true;
    private String sendType = "qq";
    /**
     * Set only by setEmoticons; when true the eighth cell becomes a "more" cell that opens
     * MainActivity on click.
     */
    private boolean isLastPage = false;
    /**
     * When true getView makes every cell invisible without binding any data; setPage and
     * setEmoticons clear it.
     */
    private boolean isBackGround = false;
    /**
     * One runnable shared by all cells; OnItemTouch overwrites its emoticon on every event, so the
     * preview shows whichever cell was touched last.
     */
    private MyRunnable task;
    /**
     * isTouchedOnce stops a second ACTION_DOWN from posting another timer until UP or CANCEL.
     * isLongPressed records that the timer fired, so UP does not also send.
     */
    private boolean isTouchedOnce = false;
    private boolean isLongPressed = false;
    /**
     * Runs the 300 ms long-press task on the looper of the thread that built the adapter.
     */
    final Handler handler = new Handler();
    /**
     * Stays true for one second after a send starts; sendEmoticon returns early while it is set,
     * so a quick double tap sends once.
     */
    private boolean isSending = false;

    public FloatGridAdapter(Context context) {
        super();
        floatHandler = new Handler();
        mContext = context;
        task = new MyRunnable();
    }

    public void setSendType(String type) {
        this.sendType = type;
        this.notifyDataSetChanged();
    }

    /**
     * Switches to list mode, where getView fetches items from the shared list container on each
     * bind. Nothing is copied here, so the local array is cleared, and the notify call binds all
     * cells again.
     */
    public void setPage(String listId, int pageNum) {
        this.page = pageNum;
        this.listId = listId;
        isBackGround = false;
        isListMode = true;
        isLastPage = false;
        emoticons.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Starts downloads for the items of one page at a size picked from the network type, and
     * redraws as each finishes; errors are ignored. Example: page 2 of a 20-item list covers items
     * 16 to 19, because end is clamped to the count.
     */
    private void autoLoadList(String listId, int pageNum) {
        List list = FacehubApi.getApi().getListContainer().get(listId);
        if (list != null) {
            int start = pageNum * EACH_PAGE_COUNT;
            int end = Math.min((pageNum + 1) * EACH_PAGE_COUNT, list.getCount());
            for (int i = start; i < end; i++) {
                Emoticon emoticon = list.getEmotcionAt(i);
                Emoticon.Size size = ImageUtils.getAutoSizeByNetType(emoticon);
                FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        FloatGridAdapter.this.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    }

    /**
     * Copies from pageNum * 8 to the end of the given array, not just eight items; getView reads
     * only the first eight of the copy. Example: 20 items with pageNum 1 copy indices 8 to 19, and
     * cells 0 to 7 show items 8 to 15. If the start is past the end, the copy is empty and every
     * cell hides. Unlike setPage, this does not notify, so the grid is redrawn only when something
     * else triggers it.
     */
    public void setEmoticons(ArrayList<Emoticon> emoticons, int pageNum) {
        isBackGround = false;
        isListMode = false;
        isLastPage = false;
        page = pageNum;
        listId = null;
        this.emoticons.clear();

        int start = pageNum * EACH_PAGE_COUNT;
        int end = emoticons.size();
        for (int i = start; i < end; i++) {
            this.emoticons.add(emoticons.get(i));
        }

        // With 40 or more items, page 4 holds items 32 to 39, so its last cell is turned into the
        // "more" entry.
        if (emoticons.size() >= 40 && pageNum == 4)
            isLastPage = true;
    }

    /**
     * Downloads up to the first eight entries of the given array and redraws on each success. Null
     * entries are skipped, and errors are ignored.
     */
    private void autoLoadEmoticons(ArrayList<Emoticon> emoticons) {
        int count = Math.min(emoticons.size(), EACH_PAGE_COUNT);
        for (int i = 0; i < count; i++) {
            Emoticon.Size downSize = ImageUtils.getAutoSizeByNetType(emoticons.get(i));
            if (emoticons.get(i) == null) continue;
            FacehubApi.getApi().getEmoticonApi().download(emoticons.get(i), downSize, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    FloatGridAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Does not notify; the change shows at the next bind.
     */
    public void setBackGround(boolean isBack) {
        isBackGround = isBack;
    }

    @Override
    public int getCount() {
        // Always eight cells, even when fewer items exist; getView hides the surplus ones so the
        // grid keeps its shape.
        return 8;
    }

    @Override
    public Object getItem(int position) {
        // Cells reach their emoticon through the Holder tag rather than through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given and caches the child views in a Holder
        // stored as the tag. OnItemTouch and sendEmoticon later read the emoticon from this tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.float_grid_item, parent, false);
            Holder holder = new Holder();
            holder.imgView = (SpImageView) convertView.findViewById(R.id.img);
            holder.imgView.setHeightRatio(1.0);
            holder.moreShade = convertView.findViewById(R.id.more_shade);
            holder.gifFlag = (GifFlag) convertView.findViewById(R.id.gif_flag);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();
        // Recycled views keep state from their last position, so the shade and GIF flag are reset
        // before every bind.
        holder.moreShade.setVisibility(View.GONE);
        holder.gifFlag.hide();

        if (isBackGround) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            if (!isListMode) {
                // Positions beyond the copied items become invisible placeholders without a click
                // listener, as on a page with fewer than eight items.
                if (position >= emoticons.size()) {
                    convertView.setOnClickListener(null);
                    convertView.setVisibility(View.INVISIBLE);
                    holder.imgView.setImageResource(R.drawable.loading);
                    return convertView;
                }
                Emoticon emoticon = emoticons.get(position);

                convertView.setVisibility(View.VISIBLE);
                // The touch listener is set before the "more" check, so that check can swap it for
                // a click listener on the last cell.
                convertView.setOnTouchListener(new OnItemTouch());
                convertView.setOnClickListener(null);

                if (isLastPage && position == EACH_PAGE_COUNT - 1) {
                    holder.moreShade.setVisibility(View.VISIBLE);
                    convertView.setOnTouchListener(null);
                    convertView.setOnClickListener(new OnMoreClick());
                }

                holder.emoticon = emoticon;
                // A cell that is still downloading keeps accepting touches; sending it then
                // requests the full size itself.
                if (emoticon == null || emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING) {
                    holder.imgView.setImageResource(R.drawable.loading);
                    convertView.setOnTouchListener(new OnItemTouch());
                } else {
                    // If there is no file yet and no earlier failure, start a download and let its
                    // callback redraw the grid on success or error. Once the status is
                    // DOWNLOAD_FAIL, later binds show the failure image instead of downloading
                    // again.
                    if (emoticon.getAutoPath() == null && emoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
                        Emoticon.Size downSize = ImageUtils.getAutoSizeByNetType(emoticon);
                        FacehubApi.getApi().getEmoticonApi().download(emoticon, downSize, new ResultHandlerInterface() {
                            @Override
                            public void onResponse(Object response) {
                                FloatGridAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Exception e) {
                                FloatGridAdapter.this.notifyDataSetChanged();
                            }
                        });
                    } else if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
                        holder.imgView.setImageResource(R.drawable.load_fail);
                    } else {
                        holder.imgView.displayFile(emoticon.getAutoPath());
                        if (emoticon.getFormat() == Emoticon.Format.GIF) {
                            holder.gifFlag.show();
                        }
                    }
                }
            } else {
                // Index into the shared list: page 2, position 3 reads item 2 * 8 + 3 = 19.
                int emoticonPos = page * EACH_PAGE_COUNT + position;
                List list = FacehubApi.getApi().getListContainer().get(listId);
                // If listId is not in the container, the cell stays visible with whatever image
                // and listeners it kept from its last bind.
                if (list != null) {
                    Emoticon emoticon = list.getEmotcionAt(emoticonPos);
                    holder.emoticon = emoticon;

                    convertView.setVisibility(View.VISIBLE);
                    convertView.setOnTouchListener(new OnItemTouch());
                    convertView.setOnClickListener(null);
                    // A null item hides the cell and removes both listeners, so it can be neither
                    // previewed nor sent.
                    if (emoticon == null) {
                        holder.imgView.setImageResource(R.drawable.loading);
                        convertView.setOnTouchListener(null);
                        convertView.setOnClickListener(null);
                        convertView.setVisibility(View.INVISIBLE);
                    } else if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING) {
                        holder.imgView.setImageResource(R.drawable.loading);
                        convertView.setOnTouchListener(new OnItemTouch());
                        convertView.setOnClickListener(null);
                    } else {
                        // Same download rule as in array mode: fetch once, and show the failure
                        // image after a failed attempt.
                        if (emoticon.getAutoPath() == null && emoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
                            Emoticon.Size downSize = ImageUtils.getAutoSizeByNetType(emoticon);
                            FacehubApi.getApi().getEmoticonApi().download(emoticon, downSize, new ResultHandlerInterface() {
                                @Override
                                public void onResponse(Object response) {
                                    FloatGridAdapter.this.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Exception e) {
                                    FloatGridAdapter.this.notifyDataSetChanged();
                                }
                            });
                        } else if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
                            holder.emoticon = emoticon;
                            holder.imgView.setImageResource(R.drawable.load_fail);
                        } else {
                            holder.emoticon = emoticon;
                            holder.imgView.displayFile(emoticon.getAutoPath());
                            if (emoticon.getFormat() == Emoticon.Format.GIF) {
                                holder.gifFlag.show();
                            }
                        }
                    }
                }
            }
        }


        return convertView;
    }

    class Holder {
        SpImageView imgView;
        GifFlag gifFlag;
        View moreShade;
        Emoticon emoticon;
    }

    /**
     * Posts a FloatPreviewEvent on the default EventBus, carrying the emoticon and whether its
     * preview should be shown or hidden.
     */
    private void previewEmoticon(Emoticon emoticon, boolean isShow) {
        FloatPreviewEvent event = new FloatPreviewEvent();
        event.emoticon = emoticon;
        event.show = isShow;
        EventBus.getDefault().post(event);
    }

    /**
     * Opens MainActivity, which shows the splash, and hides the floating activity. If the context is
     * not a FloatActivity, the cast throws and the catch finishes the activity and starts it.
     */
    class OnMoreClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
                ((FloatActivity) mContext).hide(intent);
            } catch (Exception e) {
                ((Activity) mContext).finish();
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
            }

        }
    }

    /**
     * Turns touches on a cell into a tap or a long press. MOVE and CANCEL are consumed; DOWN and
     * UP return false.
     */
    class OnItemTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches on views without a Holder tag are passed on untouched.
            if (!(v.getTag() instanceof Holder)) return false;
            // Multi-finger touches and touches while Constants.isViewAnimating is set are consumed
            // without acting.
            if (event.getPointerCount() > 1 || Constants.isViewAnimating) return true;
            final Emoticon emoticon = ((Holder) v.getTag()).emoticon;
            task.emoticon = emoticon;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // a press held for 300 ms turns into a preview instead of a send
                    if (!isTouchedOnce) {
                        isTouchedOnce = true;
                        isLongPressed = false;
                        handler.postDelayed(task, 300);
                    }
                    break;
                // Cancel resets both flags, drops the pending timer and hides any preview.
                case MotionEvent.ACTION_CANCEL:
                    isTouchedOnce = false;
                    isLongPressed = false;
                    handler.removeCallbacks(task);

                    previewEmoticon(emoticon, false);
                    return true;
                // Moving before the long press fires hides the preview; after it fires, the
                // preview stays while the finger moves.
                case MotionEvent.ACTION_MOVE:
                    if (!isLongPressed)
                        previewEmoticon(emoticon, false);
                    return true;
                // Release sends only if the 300 ms task has not run; either way the timer is
                // cleared and the preview hidden.
                case MotionEvent.ACTION_UP:
                    isTouchedOnce = false;
                    if (!isLongPressed) {
                        sendEmoticon(v);
                        LogEx.fastLog("短按");
                    }
                    isLongPressed = false;
                    handler.removeCallbacks(task);

                    previewEmoticon(emoticon, false);
                    return false;
            }
            return false;
        }
    }

    /**
     * Guarded by the Holder tag and the one-second isSending lock. The lock is set before the
     * download starts, so it measures time from the tap, not from the send.
     */
    private void sendEmoticon(View v) {
        if (!(v.getTag() instanceof Holder)) return;
        if (isSending) return;
        FacehubApi.getApi().updateGradeRage(v.getContext());
        Logger.v("hehe", "悬浮窗发送表情");
        final Emoticon emoticon = ((Holder) v.getTag()).emoticon;

        // block further sends for one second
        isSending = true;
        floatHandler.removeCallbacks(floatRunnable);
        floatRunnable = new Runnable() {
            @Override
            public void run() {
                isSending = false;
            }
        };
        floatHandler.postDelayed(floatRunnable, 1000);

        // Always requests the FULL size, and the callback sends only if a FULL file path exists
        // afterwards.
        FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                if (emoticon != null && emoticon.getFilePath(Emoticon.Size.FULL) != null) {
                    // Any sendType other than "qq" and "wechat" falls back to sending to "qq"
                    // without recording an event.
                    switch (sendType) {
                        case "qq":
                            emoticon.send(v.getContext(), "qq");
                            RecordOperation.recordEvent(mContext, "浮窗-发送-qq");
                            break;
                        case "wechat":
                            // The cast requires the view's context to be a FragmentActivity to
                            // host the dialog.
                            final LoadingDialog dialog = new LoadingDialog();
                            dialog.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), null);
                            if (!FacehubApi.getApi().wechat.hasWechat(v.getContext())) {
                                Toast.makeText(v.getContext(), "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
                                dialog.closeInTime(1);
                            } else {

                                Logger.v("test", "click wechat_btn_group");
                                // The WeChat send runs 500 ms later on the view's thread while the
                                // dialog is showing. closeInTime gets 3 here and 1 when WeChat is
                                // missing.
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        emoticon.send(v.getContext(), "wechat");
                                        RecordOperation.recordEvent(mContext, "浮窗-发送-微信");
                                    }
                                }, 500);
                                dialog.closeInTime(3);
                            }
                            break;
                        default:
                            emoticon.send(v.getContext(), "qq");
                            break;
                    }

                } else {
                    // Reached when the emoticon is null or no FULL file path exists after the
                    // callback.
                    ViewUtils.toast(v.getContext(), "图片下载中，请稍后！");
                }
            }

            @Override
            public void onError(Exception e) {
                // Download errors show the same toast as a missing file.
                ViewUtils.toast(v.getContext(), "图片下载中，请稍后！");
            }
        });


    }

    /**
     * Long-press task: when the 300 ms delay passes, it shows the preview for the last touched
     * emoticon and marks the gesture as long, so ACTION_UP skips sending.
     */
    class MyRunnable implements Runnable {
        public Emoticon emoticon;

        @Override
        public void run() {
            previewEmoticon(emoticon, true);
            isLongPressed = true;
            LogEx.fastLog("长按Long press!");
        }
    }
}
