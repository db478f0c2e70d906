/*
 * Supplies the rows of a question-and-answer list. The constructor fills an in-memory list with
 * six fixed question/answer pairs, and getCount reports its size. getView inflates or recycles a
 * row view, writes the pair at that position into its two text views through a cached Holder, and
 * plays a slide animation on the row.
 */
package com.bellatec.facehub.settingActivity.SettingItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.R;

import java.util.ArrayList;

public class QAAdapter extends BaseAdapter {
    /**
     * Filled only in the constructor and never changed afterwards, so positions 0 to 5 stay valid
     * for getView.
     */
    private ArrayList<QaMSG> qas = new ArrayList<>();
    private Context mContext;

    public QAAdapter(Context context) {
        this.mContext = context;
        qas.add(new QaMSG("能不能将表情同步到微信表情？","很可惜不能哦~(´・ω・)ﾉ都是因为微信女神太高冷了啦！"));
        qas.add(new QaMSG("为什么无法收藏表情？(* ￣︿￣)","下载到本地”马上就有拉！如果是无法收藏到“我的表情”，先试试下拉刷新，还是不行的话就不要大意的联系我们把！面馆时刻帮你解决问题！o(￣▽￣)ｄ"));
        qas.add(new QaMSG("自动下载表情包会不会耗费超多流量？●︿●","客官放心，表情包不会自动下载！不过表情广场的“随便逛逛”会缓存每个摇到的表情，非wifi下慎摇哦~(￣0 ￣)y"));
        qas.add(new QaMSG("没有保存到本地，如何离线使用表情？","登陆后将表情收藏到个人列表，面馆就可以帮你缓存到本地啦╮(╯▽╰)╭比直接存图片还要省流量哦！离线使用妥妥的~"));
        qas.add(new QaMSG("怎么上传自己的表情包？","客官可以登录面馆的官网：http://www.stickers.example/ 扫码登录后就可以上传本地表情咯！上传成功后，用手机打开“我的收藏”下拉更新就能看到哦~ <(￣︶￣)>"));
        qas.add(new QaMSG("为什么感觉使用的时候卡卡的？(→_→)","客官一定是面馆真爱粉！(*￣3￣)╭浏览或上传太多表情后，别忘了进“设置”清理下缓存哦！"));
    }

    @Override
    public int getCount() {
        return qas.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=LayoutInflater.from(mContext);
        // A new row view is inflated only when the list has none to recycle. Its two TextViews are
        // looked up once and kept in a Holder set as the view's tag, so recycled rows skip
        // findViewById.
        if(convertView==null) {
            convertView=inflater.inflate(R.layout.qa_list_item,parent,false);
            Holder holder=new Holder();
            holder.title= (TextView) convertView.findViewById(R.id.qa_q);
            holder.content= (TextView) convertView.findViewById(R.id.qa_a);
            convertView.setTag(holder);
        }
        Holder holder= (Holder) convertView.getTag();
        holder.title.setText(qas.get(position).question);
        holder.content.setText(qas.get(position).answer);
        // Runs on every bind, including recycled rows, so each row animates again whenever it is
        // redrawn as it scrolls back into view.
        MySlideFadeInAnimation.startSlideAnimation(convertView,250,6,null);
        return convertView;
    }

    class QaMSG{
        String question;
        String answer;
        public QaMSG(String q,String a){
            question=q;
            answer=a;
        }
    }
    class Holder{
        TextView title;
        TextView content;
    }
}
