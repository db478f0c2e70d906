/*
 * Supplies the nav cells of the floating window: a leading "recent" cell plus one per personal
 * emoticon list, each with a circular cover and a highlight when its id equals currentListId. The
 * count comes from FacehubApi and drops to 0 while no user is logged in or the lists can't be
 * read. A click stores the cell's list id, redraws the cells and posts a FloatListNavChangeEvent
 * on the default EventBus so other views can switch content. A static bitmap cache keyed by list
 * id backs getCoverBitMap and is emptied by clearCoverCache.
 */
package com.bellatec.facehub.floatingWindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.floatingWindow.floatBanner.FloatListNavChangeEvent;
import com.bellatec.facehub.utils.RecordOperation;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class FloatListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as each cell's tag; listId is rewritten on every bind, so the click listener reads
     * the list a recycled cell currently shows.
     */
    class Holder1{
        ImageView imgView;
        String listId;
        boolean hasCovered;
    }

    /**
     * Static, so it is shared across all adapter instances; keys are list ids or the fixed keys
     * "recent" and "default_cover".
     */
    public static HashMap<String,Bitmap> coverCache=new HashMap<String,Bitmap>();
    private int width=0;
    /**
     * Empty at first, so no cell is highlighted until an id is set or a cell is clicked.
     */
    private String currentListId="";

    public void setCurrentListId(String id){
        currentListId=id;
        notifyDataSetChanged();
    }

    public String getCurrentListId(){
        return currentListId;
    }

    public FloatListAdapter(Context ctx,int screenWidth){
        context=ctx;
        // The width is fixed once here, at a fifth of the screen, even while the count is 0, so
        // cells inflated after a login still get it.
        width= (int) (screenWidth /5.0f);
    }

    @Override
    public int getCount() {
        // While logged out there are no cells at all, not even the recent one.
        if(!FacehubApi.getApi().getUser().isLoginin())
            return 0;
        try {
            // One extra slot for the recent list at position 0; e.g. 4 personal lists give a count
            // of 5. Any exception is logged and yields 0.
            return FacehubApi.getApi().getListApi().getLists().size()+1;
        }catch (Exception e){
            HelpMethods.fastLog(e.toString());
            return 0;
        }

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
    public View getView(int position, View view, ViewGroup parent) {
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.float_list_item,parent,false);
            Holder1 holder1=new Holder1();
            holder1.imgView= (ImageView) view.findViewById(R.id.float_list_cover);
            // Width is set only on first inflation; recycled views keep the width they were given
            // then.
            ViewGroup.LayoutParams lp=view.getLayoutParams();
            lp.width=width;
            view.setLayoutParams(lp);
            view.setTag(holder1);
        }

        Holder1 holder = (Holder1) view.getTag();
        List lb = null;

        //第一个(0号）是"最近"列表
        if(position==0)
            lb = FacehubApi.getApi().getListContainer().get("recent");
        else
            lb= FacehubApi.getApi().getLists().get(FacehubApi.getApi().getListApi().getLists().size()-position);


        // Positions after 0 index the lists from the end (size minus position): with 4 lists,
        // position 1 takes index 3 and position 4 takes index 0. The recent list gets a fixed
        // icon, others their cover emoticon or a default image when the cover is null.
        if(lb.getId().equals("recent")){
            HelpMethods.displayCircleImage(holder.imgView,R.drawable.recent_list);
        }else{
            Emoticon lastEmo=lb.getCover();
            if(lastEmo==null){
                HelpMethods.displayCircleImage(holder.imgView,R.drawable.default_cover);
            }else{
                HelpMethods.displayCircleImage(holder.imgView,lastEmo.getAutoPath());
            }
        }

        holder.listId=lb.getId();
        Resources res = view.getResources();
        int bgColor=res.getColor(R.color.nav_background);
        if(lb.getId().equals(currentListId)){
            bgColor=res.getColor(R.color.theme_color);
        }
        view.setBackgroundColor(bgColor);

        // A new listener is attached on every bind; it takes the id from the holder tag, not from
        // the position.
        view.setOnClickListener(new FloatListAdapter.OnFloatNavItemClick());
        return view;
    }

    /**
     * Recycles each cached bitmap, then empties the map; an exception while recycling ends the
     * loop and is logged, but the clear still runs.
     */
    public void clearCoverCache(){
        try {
            for (HashMap.Entry<String, Bitmap> entry : coverCache.entrySet()) {
                Bitmap bmp = entry.getValue();
                bmp.recycle();
            }
        }catch (Exception ex){
            HelpMethods.fastLog("浮窗列表缩略图回收出错："+ex.toString());
        }
        coverCache.clear();
    }

    /**
     * Returns the cached circular bitmap of cell width for an id, building and caching it on the
     * first request: the two fixed keys map to their drawables, any other id to its list's cover
     * emoticon, or the default image when it has none.
     */
    private Bitmap getCoverBitMap(String listId){
        Bitmap ret;
        Resources res=context.getResources();
        if(coverCache.containsKey(listId))
            ret=coverCache.get(listId);
        else{
            switch (listId) {
                case "recent":
                    ret = HelpMethods.getCircleBitmap(res,R.drawable.recent_list, width);
                    break;
                case "default_cover":
                    ret = HelpMethods.getCircleBitmap(res,R.drawable.default_cover, width);
                    break;
                default :
                    List list=FacehubApi.getApi().getListContainer().get(listId);
                    Emoticon c=list.getCover();
                    if(c==null){
                        ret = HelpMethods.getCircleBitmap(res, R.drawable.default_cover, width);
                    }else{
                        ret = HelpMethods.getCircleBitmap(c,c.getAutoSize(), width);
                    }
                    break;
            }
            // Size is logged in whole kilobytes; e.g. 40,000 bytes divides to 39kb.
            Logger.d("test","ID= "+listId+"  Size="+ret.getByteCount()/1024+"kb");
            coverCache.put(listId,ret);
        }
        return ret;
    }

    class OnFloatNavItemClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof Holder1){
                Holder1 holder=(Holder1)view.getTag();
                // Returns early when the stored id is the same object as currentListId, so
                // repeating the last click neither records nor posts anything.
                if(currentListId==holder.listId)
                    return;
                RecordOperation.recordEvent(view.getContext(),"浮窗-切换个人列表");
                // The id is stored and the cells redrawn before the event is posted, so receivers
                // calling getCurrentListId see the new selection.
                currentListId=holder.listId;
                notifyDataSetChanged();

                FloatListNavChangeEvent event=new FloatListNavChangeEvent();
                event.listId = currentListId;
                EventBus.getDefault().post(event);
            }
        }
    }
}
