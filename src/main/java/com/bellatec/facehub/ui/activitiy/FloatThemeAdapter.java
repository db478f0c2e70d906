/*
 * Shows a row of theme tabs, each a fifth of the screen wide, and highlights the one whose id
 * equals currentThemeId. setListThemes replaces the data and asks FacehubApi's list API to fetch
 * each theme's list. Each successful response redraws the row and, while currentTab is RCMMD,
 * reports the current theme to the listener again. Binding picks the first theme when no current
 * id is set, and a click makes the clicked theme current. Both of these paths go through
 * changeRcmmdList, which only calls the listener when the tab is RCMMD, so setCurrentTab must be
 * called first or those reports are skipped.
 */
package com.bellatec.facehub.ui.activitiy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.FloatListChangeInterface;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.ListTheme;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.ArrayList;

/**
 * rcmmd theme navigation
 * RecyclerView
 */

class FloatThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private int width = 0;
    private ArrayList<ListTheme> listThemes = new ArrayList<ListTheme>();
    private String currentThemeId = "";
    private FloatActivity.TabType currentTab;
    /**
     * The default listener does nothing, so reports made before setFloatListChangeInterface are
     * dropped instead of failing on null.
     */
    private FloatListChangeInterface floatListChangeInterface = new FloatListChangeInterface() {
        @Override
        public void onCurrentListChange(String listId) {

        }
    };

    public FloatThemeAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // The width is truncated by the int cast; for example, a 1080 px screen gives 216 px per
        // item.
        width = (int) (ViewUtils.getScreenWidth(context) / 5.0f);
    }

    public void setListThemes(ArrayList<ListTheme> listThemes) {
        this.listThemes = listThemes;
        notifyDataSetChanged();
        // One request is made per theme. The response object is not used here; each success only
        // triggers a full redraw, and errors are ignored.
        for (int i = 0; i < listThemes.size(); i++) {
            FacehubApi.getApi().getListApi().get(listThemes.get(i).id, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    notifyDataSetChanged();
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
        FloatThemeHolder holder = new FloatThemeHolder(convertView);
        holder.textView = (TextView) convertView.findViewById(R.id.theme_text);
        holder.divider = convertView.findViewById(R.id.divider);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FloatThemeHolder holder = (FloatThemeHolder)viewHolder;
        holder.listTheme = listThemes.get(position);
        String themeName = holder.listTheme.name;
        String themeId = holder.listTheme.id;
        // the holder keeps its own copy of id and name
        holder.listTheme = new ListTheme();
        holder.listTheme.id = themeId;
        holder.listTheme.name = themeName;
        holder.textView.setText(holder.listTheme.name);
        // The default selection happens while binding, so the listener can be called from inside
        // onBindViewHolder. An empty list leaves currentThemeId empty.
        if ((currentThemeId == null || currentThemeId.length() == 0) && listThemes.size() > 0) {
            currentThemeId = listThemes.get(0).id;
            changeRcmmdList(currentThemeId);
        }

        int backColor = context.getResources().getColor(R.color.nav_background_grey);
        int textColor = context.getResources().getColor(R.color.float_rcmmd_nav_text);
        // The current theme gets a white background and theme-coloured text; every other theme
        // keeps the grey background.
        if (holder.listTheme.id.equals(currentThemeId)) {
            backColor = context.getResources().getColor(android.R.color.white);
            textColor = context.getResources().getColor(R.color.theme_color);
        }
        holder.textView.setTextColor(textColor);
        holder.itemView.setBackgroundColor(backColor);
        holder.divider.setVisibility(View.VISIBLE);
        // The divider is hidden on the current item, on the last item, and on the item just before
        // the current one, so no divider touches the highlight. With themes A, B, C and current B,
        // all three hide. With current A, only B shows its divider.
        if (!holder.listTheme.id.equals(currentThemeId) && position != getItemCount() - 1) {
            if ((position + 1) < listThemes.size()&& listThemes.get(position + 1).id.equals(currentThemeId)) {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            holder.divider.setVisibility(View.GONE);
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
     * This neither redraws nor notifies; the caller must refresh the adapter itself.
     */
    public void setCurrentThemeId(String currentThemeId) {
        this.currentThemeId = currentThemeId;
    }

    public String getCurrentThemeId() {
        return currentThemeId;
    }

    private void changeRcmmdList(String themeId) {
        setCurrentThemeId(themeId);
        if (currentTab == FloatActivity.TabType.RCMMD) {
            floatListChangeInterface.onCurrentListChange(themeId);
        }
    }

    class FloatThemeHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ListTheme listTheme;
        View divider;
        public FloatThemeHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listTheme is set during binding, which always happens before the item can be
                    // clicked. The full redraw clears the old highlight.
                    changeRcmmdList(listTheme.id);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
