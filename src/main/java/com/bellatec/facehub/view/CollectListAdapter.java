/*
 * Supplies the drawer's rows: a fixed "new list" row at position 0, followed by the shared
 * FacehubApi lists in reverse order, each showing name, count and a circular cover. The collect
 * mode only changes the new-list row's wording. getItem and getItemId return placeholders, and
 * each list row carries its List as the view tag.
 */
package com.bellatec.facehub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;

public class CollectListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private View newListView;
    private int collectMode = 0;  //0:单个，1：多个，2：展示包

    public CollectListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        FacehubApi api = FacehubApi.getApi();
        // One extra row is added for "new list", so 3 lists give 4 rows. With lists not loaded
        // (null), there are no rows at all.
        return api.getLists() == null ? 0 : api.getLists().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setCollectMode(int m) {
        collectMode = m;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row 0 always returns the same cached view, ignoring convertView, and its text is reset
        // on each call to follow the mode.
        if (position == 0) {
            if (newListView == null) {
                newListView = mInflater.inflate(R.layout.new_list_collect, parent, false);
            }

            TextView newListTextView = (TextView) newListView.findViewById(R.id.new_collect_pack_name);
            if (collectMode == 2) {
                newListTextView.setText("创建为新列表");
            } else {
                newListTextView.setText("新建列表");
            }

            ImageView coverImageView = (ImageView) newListView.findViewById(R.id.collect_list_cover);
            coverImageView.setImageResource(R.drawable.newlist);
            return newListView;
        } else {
            // Reversed index: with 3 lists, getCount is 4, so position 1 shows index 2 and
            // position 3 shows index 0.
            int realPosition = (getCount() - position) - 1;
            FacehubApi api = FacehubApi.getApi();
            // The cached new-list view uses a different layout, so it is never recycled as a list
            // row.
            if (convertView == null || convertView == newListView)
                convertView = mInflater.inflate(R.layout.collect_list_item, parent, false);

            TextView pack_name, pack_count;
            pack_name = (TextView) convertView.findViewById(R.id.collect_pack_name);
            pack_count = (TextView) convertView.findViewById(R.id.collect_pack_count);
            pack_name.setText(api.getLists().get(realPosition).getName());
            pack_count.setText(api.getLists().get(realPosition).getCount() + "个");

            Emoticon coverEmoticon = api.getLists().get(realPosition).getCover();
            if (coverEmoticon != null && coverEmoticon.getAutoPath() != null) {
                // The decoded source bitmap is recycled once the circle version is set on the
                // view. A file that fails to decode falls back to default_cover.
                Bitmap bitmap = BitmapFactory.decodeFile(api.getLists().get(realPosition).getCover().getAutoPath());
                if (bitmap != null) {
                    Bitmap cover = HelpMethods.getCircleBitmap(bitmap);
                    ((ImageView) convertView.findViewById(R.id.collect_list_cover)).setImageBitmap(cover);
                    bitmap.recycle();
                } else
                    ((ImageView) convertView.findViewById(R.id.collect_list_cover)).setImageResource(R.drawable.default_cover);
            } else if (coverEmoticon == null)
                ((ImageView) convertView.findViewById(R.id.collect_list_cover)).setImageResource(R.drawable.default_cover);

            convertView.setTag(api.getLists().get(realPosition));
            return convertView;
        }
    }

}
