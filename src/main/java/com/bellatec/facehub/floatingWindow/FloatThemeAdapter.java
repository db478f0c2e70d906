/*
 * Supplies the recommended-theme tabs of the floating window, one per ListTheme from FacehubApi,
 * with the tabs sharing the screen width equally. When no theme is current, the first bound cell
 * selects theme 0; that and a click on another tab both post a FloatListNavChangeEvent carrying
 * the theme id on the default EventBus. The adapter registers itself on that bus when built and,
 * on each successful get_themes result, requests every theme list missing from the list container,
 * re-posting the current id and redrawing as each one arrives.
 */
package com.bellatec.facehub.floatingWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.ListTheme;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.floatingWindow.floatBanner.FloatListNavChangeEvent;
import com.bellatec.facehub.utils.RecordOperation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class FloatThemeAdapter extends BaseAdapter{

    private Context context;
    class HolderT{
        TextView textView;
        ListTheme listTheme;
    }

    /**
     * Kept so the tab width can be recomputed whenever the theme count is read.
     */
    private int screenWidth=0;
    private int width=0;
    public static HashMap<String,Bitmap> coverCache=new HashMap<String,Bitmap>();
    /**
     * Empty until the first getView selects theme 0.
     */
    private String currentThemeId="";

    public FloatThemeAdapter(Context ctx,int screenWidth){
        context = ctx;
        this.screenWidth=screenWidth;
        // Registration makes onEvent receive ResultEvent posts from the default bus.
        EventBus.getDefault().register(this);
    }

    public String getCurrentThemeId(){
        return currentThemeId;
    }

    @Override
    public int getCount() {
        // Width is recomputed on each count: a 1080 px screen with 4 themes gives 270 px per tab,
        // and 0 themes give 0. Any exception is logged and yields 0.
        try {
            int sz=FacehubApi.getApi().getListThemes().size();
            if(sz>0){
                width=(int) (screenWidth/ (float)sz);
            }else{
                width=0;
            }
            return sz;
        }catch (Exception e){
            HelpMethods.fastLog(e.toString());
        }
        return 0;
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
    public View getView(int position, View view, ViewGroup parent) {
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.float_rcmmd_nav_item,parent,false);
            HolderT holder=new HolderT();
            holder.textView= (TextView) view.findViewById(R.id.theme_text);
            ViewGroup.LayoutParams lp=view.getLayoutParams();
            // Applied only when a cell is first inflated; recycled cells keep the width current at
            // that time.
            lp.width=width;
            view.setLayoutParams(lp);
            view.setTag(holder);
        }
        HolderT holder=(HolderT) view.getTag();
        // The holder keeps the bound theme so the click handler reads its id from the tag rather
        // than the position.
        holder.listTheme=(ListTheme)FacehubApi.getApi().getListThemes().get(position);

        String tname=holder.listTheme.name;
        String tid=holder.listTheme.id;
        // Concatenating with an empty string shows a null name as the text "null".
        holder.textView.setText(tname+"");

        int backColor=context.getResources().getColor(R.color.nav_background);
        int textColor=context.getResources().getColor(R.color.float_rcmmd_nav_text);
        // With no current theme, the first bind selects theme 0 and posts its id, so a recommended
        // list loads without any click.
        if(currentThemeId.isEmpty()){
            currentThemeId=FacehubApi.getApi().getListThemes().get(0).id;
            changeRcmmdList();
        }
        if(tid.equals(currentThemeId)){
            backColor=context.getResources().getColor(R.color.theme_color);
            textColor=context.getResources().getColor(R.color.white);
        }
        holder.textView.setTextColor(textColor);
        view.setBackgroundColor(backColor);

        view.setOnClickListener(new FloatThemeAdapter.OnClick());
        return view;
    }

    class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof HolderT){
                HolderT holdert=(HolderT) view.getTag();
                // A click on the tab that is already selected does nothing.
                if(!holdert.listTheme.id.equals(currentThemeId)){
                    RecordOperation.recordEvent(view.getContext(),"浮窗-切换推荐列表");

                    // The id is stored before the redraw and the post, so both the highlight and
                    // the event carry the new theme.
                    currentThemeId = holdert.listTheme.id;
                    notifyDataSetChanged();
                    changeRcmmdList();
                }
            }
        }
    }

    private void changeRcmmdList(){
        FloatListNavChangeEvent event=new FloatListNavChangeEvent();
        event.listId = currentThemeId;
        EventBus.getDefault().post(event);
    }

    //如果详情加载还没到，需要重新刷一下当前id
    public void onEvent(ResultEvent event){
        // Only successful get_themes results are handled; each theme id missing from the list
        // container starts a fetch whose response re-posts the current id and redraws, and whose
        // errors are ignored.
        if(event.type.equals(ResultEvent.Type.get_themes)&&event.status.type.equals(Status.Type.ok)){
            ArrayList<ListTheme> themes=FacehubApi.getApi().getListThemes();
            for(int i=0;i<themes.size();i++){
                String id=themes.get(i).id;
                if(!FacehubApi.getApi().getListContainer().containsKey(id)){
                    //本地如果没有，此处会触发请求当前id
                    FacehubApi.getApi().getListApi().get(id, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            changeRcmmdList();
                            notifyDataSetChanged();
                        }
                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }
            // Redraws at once, before any fetch returns, so the new tabs appear without waiting.
            notifyDataSetChanged();
        }
    }
}
