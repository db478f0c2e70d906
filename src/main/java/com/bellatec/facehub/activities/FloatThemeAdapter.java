/*
 * Supplies the row of recommendation theme tabs in the float window, one per ListTheme, and tracks
 * the selected theme id. Setting the themes starts a fetch for each theme's list. Every response
 * repaints the row and, while the recommend tab is active, announces the current theme again to
 * the FloatListChangeInterface listener. The first bind with no selection picks the first theme.
 * That choice and tab clicks both go through changeRcmmdList, which posts the update to the next
 * message-loop pass and notifies the listener only on the recommend tab.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.ListTheme;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.interfaces.FloatListChangeInterface;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.ArrayList;

class FloatThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    private FloatActivity.TabType currentTab;
    private int width = 0;
    private ArrayList<ListTheme> listThemes = new ArrayList<>();
    /**
     * Empty until the first bind or a click chooses a theme.
     */
    private String currentThemeId = "";
    /**
     * No-op default, so the listener can be called without a null check.
     */
    private FloatListChangeInterface floatListChangeInterface = new FloatListChangeInterface() {
        @Override
        public void onCurrentListChange(String listId) {
        }
    };

    public FloatThemeAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        width = (int) ((float) ViewUtils.getScreenWidth(context) / 5);
    }

    /**
     * Replaces the whole theme list and issues one getListApi().get request per theme; an empty
     * list starts none. Errors are ignored, so a failed fetch only means no repaint for that
     * theme.
     */
    public void setListThemes(ArrayList<ListTheme> listThemes) {
        this.listThemes = listThemes;
        notifyDataSetChanged();
        for (int i = 0; i < listThemes.size(); i++) {
            FacehubApi.getApi().getListApi().get(listThemes.get(i).id, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object resultObject) {
                    notifyDataSetChanged();
                    // The listener hears about the current theme only while the recommend tab is
                    // active.
                    if (currentTab == FloatActivity.TabType.RCMMD) {
                        floatListChangeInterface.onCurrentListChange(currentThemeId);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });

        }
    }

    public void setCurrentTab(FloatActivity.TabType currentTab) {
        this.currentTab = currentTab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = layoutInflater.inflate(R.layout.float_rcmmd_nav_item, parent, false);
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = width;
        convertView.setLayoutParams(params);
        FloatThemeHolder floatThemeHolder = new FloatThemeHolder(convertView);
        floatThemeHolder.textView = (TextView) convertView.findViewById(R.id.theme_text);
        floatThemeHolder.divider = convertView.findViewById(R.id.divider);
        return floatThemeHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FloatThemeHolder floatThemeHolder = (FloatThemeHolder) holder;
        // The holder gets a fresh ListTheme holding only the id and name, so the click handler
        // reads those two values as they were at bind time.
        floatThemeHolder.listTheme = listThemes.get(position);
        String uid = floatThemeHolder.listTheme.id;
        String name = floatThemeHolder.listTheme.name;
        floatThemeHolder.listTheme = new ListTheme();
        floatThemeHolder.listTheme.id = uid;
        floatThemeHolder.listTheme.name = name;

        floatThemeHolder.textView.setText(floatThemeHolder.listTheme.name);

        // With no selection, the first theme becomes current right away, and changeRcmmdList posts
        // the repaint and the listener call. The item being bound stays uncolored until that
        // repaint.
        if (currentThemeId == null || currentThemeId.length() == 0) {
            if (listThemes.size() > 0) {
                currentThemeId = listThemes.get(0).id;
                changeRcmmdList(currentThemeId);
            }

        } else {
            int backColor = context.getResources().getColor(R.color.nav_background_grey);
            int textColor = context.getResources().getColor(R.color.float_rcmmd_nav_text);
            // The selected tab uses the theme color with white text.
            if (floatThemeHolder.listTheme.id.equals(currentThemeId)) {
                backColor = context.getResources().getColor(R.color.theme_color);
                textColor = context.getResources().getColor(R.color.white);
            }
            floatThemeHolder.textView.setTextColor(textColor);
            floatThemeHolder.itemView.setBackgroundColor(backColor);
            floatThemeHolder.divider.setVisibility(View.VISIBLE);

            //设置分界线
            if (floatThemeHolder.listTheme.id.equals(currentThemeId) || position == getItemCount() - 1) {//当前表情包和列表最后面一个不需要分界线
                floatThemeHolder.divider.setVisibility(View.GONE);
            } else if (position + 1 < listThemes.size() && listThemes.get(position + 1).id.equals(currentThemeId)) {//当前表情包上面的
                floatThemeHolder.divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return listThemes.size();
    }

    public void setFloatListChangeInterface(FloatListChangeInterface floatListChangeInterface) {
        this.floatListChangeInterface = floatListChangeInterface;
    }

    /**
     * Only repaints; unlike changeRcmmdList, it does not notify the listener. Exceptions from
     * notifyDataSetChanged are logged.
     */
    public void setCurrentThemeId(String currentThemeId) {
        this.currentThemeId = currentThemeId;
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e("float","悬浮窗Set current listId 出错 : " + e);
        }
    }

    public String getCurrentThemeId() {
        return currentThemeId;
    }

    class FloatThemeHolder extends RecyclerView.ViewHolder {
        ListTheme listTheme;
        TextView textView;
        View divider;

        public FloatThemeHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeRcmmdList(listTheme.id);
                }
            });

        }
    }

    /**
     * Posted so that, when called from onBindViewHolder, the repaint does not run inside the bind
     * pass. Clicks take the same path, so the selection updates on the next loop pass. An id equal
     * to the current one still repaints and notifies again.
     */
    private void changeRcmmdList(final String id) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setCurrentThemeId(id);
                if (currentTab == FloatActivity.TabType.RCMMD) {
                    floatListChangeInterface.onCurrentListChange(id);
                }
            }
        });
    }
}
