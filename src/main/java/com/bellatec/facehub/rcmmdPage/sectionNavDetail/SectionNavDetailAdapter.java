/*
 * A list adapter for the section navigation detail list. Each row shows a section's cover, full
 * name and series names, and the row at currentPos gets a check mark. A cover with no local path
 * is downloaded through FacehubApi, and the list refreshes when the download ends, whether it
 * succeeded or failed. Tapping a row posts a ScrollSeriesEvent with that position and onDetail
 * set, moves the check mark to the row and records the tap.
 */
package com.bellatec.facehub.rcmmdPage.sectionNavDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.events.ScrollSeriesEvent;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.ui.view.SpImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SectionNavDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Section> sections;
    private Section currentSection;
    /**
     * Starts at 0, so the first row is checked until a row is tapped or setCurrentPos is called.
     */
    private int currentPos = 0;

    public SectionNavDetailAdapter(Context context) {
        this.sections = new ArrayList<>();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setSections(ArrayList<Section> sections) {
        // Copies the given list, so later changes to the caller's list do not appear until it is
        // set again. A null argument throws in the ArrayList constructor.
        this.sections = new ArrayList<>(sections);
        notifyDataSetChanged();
    }

    public void setCurrentSection(Section section) {
        this.currentSection = section;
        notifyDataSetChanged();
    }

    public void setCurrentPos(int pos) {
        this.currentPos = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sections.size();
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.section_detail_item, parent, false);
            Holder holder = new Holder();
            holder.sectionCover = (SpImageView) convertView.findViewById(R.id.section_cover);
            holder.sectionFullName = (TextView) convertView.findViewById(R.id.section_full_name);
            holder.sectionSeriesNames = (TextView) convertView.findViewById(R.id.section_series_names);
            holder.check = convertView.findViewById(R.id.section_check);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        final Section section = sections.get(position);

        //显示section封面
        if (section.getCover() == null || section.getCover().getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
            holder.sectionCover.setImageResource(R.drawable.tag_mark_icon_default);
        } else {
            if (section.getCover().getAutoPath() == null) {
                // Both callbacks refresh the list, so the row is bound again and uses the cover's
                // new state once the download ends.
                FacehubApi.getApi().getEmoticonApi().download(section.getCover(), Emoticon.Size.FULL, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onError(Exception e) {
                        // TODO: 错误显示
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.sectionCover.displayCircleImage(section.getCover().getAutoPath());
            }
        }

        holder.sectionFullName.setText(section.fullName);
        holder.sectionSeriesNames.setText(section.getSeriesNames());

        // Uses INVISIBLE, not GONE, so the mark keeps its space. It is reset first because
        // recycled rows may still carry the check from another position.
        holder.check.setVisibility(View.INVISIBLE);
        if (currentPos == position) {
            holder.check.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发EventBus 带参数 position 滚动至当前点击项
                ScrollSeriesEvent event = new ScrollSeriesEvent();
                // The position captured here is the row that was bound, which is why the parameter
                // is final.
                event.position = position;
                event.onDetail = true;
                // The event is posted before the check mark moves, so subscribers see the new
                // position first.
                EventBus.getDefault().post(event);
                // Also refreshes the list, which hides the check on the previously selected row.
                setCurrentPos(position);
                RecordOperation.recordEvent(v.getContext(), "推荐广场-点击分区展开-切换分区");
            }
        });
        return convertView;
    }

    class Holder {
        SpImageView sectionCover;
        TextView sectionFullName;
        TextView sectionSeriesNames;
        View check;
    }
}
