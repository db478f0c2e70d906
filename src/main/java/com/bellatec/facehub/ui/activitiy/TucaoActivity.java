/*
 * Runs a feedback chat screen over the shared message list that FacehubApi.getApi().getMessage()
 * returns; the adapter keeps no copy and reads that list on every call, so a change to the list
 * shows once notifyDataSetChanged runs. On creation it can append a welcome message, marks every
 * message read, and registers with EventBus so that avatar and result events refresh the list.
 * Sending passes the typed text to sendFeedback, clears the input and, 800 ms later, appends a
 * random canned reply from resources. Focus, an open soft keyboard, a new reply and the first
 * layout each scroll the list to its last row.
 */
package com.bellatec.facehub.ui.activitiy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.db.dao.MessageDAO;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Message;
import com.bellatec.facehub.models.TucaoItem;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TucaoActivity extends BaseSwipeActivity {
    private Context context = this;
    private ListView conversationList;
    private TucaoAdapter tucaoAdapter;
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tucao);

        TextView title_tv = (TextView) findViewById(R.id.action_bar_title);
        title_tv.setText(getResources().getString(R.string.title_tucao));
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editText = (EditText) findViewById(R.id.input_area);
        findViewById(R.id.send_tucao).setOnClickListener(new OnContentSendClick());

        conversationList = (ListView) findViewById(R.id.conversation_list);
        tucaoAdapter = new TucaoAdapter(this);
        conversationList.setAdapter(tucaoAdapter);

        // The launching intent must carry extras, because getExtras() is used without a null
        // check; getBoolean gives false when "show_welcome" is missing.
        Bundle bundle = getIntent().getExtras();
        boolean doWelcome = bundle.getBoolean("show_welcome");
        ArrayList<Message> messages = FacehubApi.getApi().getMessage();
        LogEx.fastLog("欢迎？ : "+doWelcome);
        LogEx.fastLog("messages.size : "+messages.size());
        if (doWelcome) {
            // The welcome message is added only when the list is empty or its last message is not
            // from "local_app_welcome", so reopening the screen with the welcome already last adds
            // nothing.
            if (messages.size() < 1 || !messages.get(messages.size()-1)._from.equals("local_app_welcome")) {
                FacehubApi.getApi().getMessage().add(MessageDAO.generateWelcomeMessage());
                tucaoAdapter.notifyDataSetChanged();
                LogEx.fastLog("添加欢迎消息");
            }
        }

        //输入框获取焦点时，滚动到最底
        editText.clearFocus();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int s = tucaoAdapter.getCount();
                    conversationList.smoothScrollToPosition(s - 1);
                }
            }
        });

        //点击空白区域，隐藏键盘
        findViewById(R.id.conversation_area).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.hideInputMethod(editText);
                // Returning false leaves the touch unconsumed, so views under the conversation
                // area still get it after the keyboard is hidden.
                return false;
            }
        });


        //输入框区域若被软键盘遮挡 则列表滚动到底
        View bottomArea = findViewById(R.id.bottom_area);
        ViewTreeObserver viewTreeObserver = bottomArea.getViewTreeObserver();
        // A global layout listener fires on every layout pass, including each time the soft
        // keyboard shows or hides, so the bottom check in BottomGlobalLayoutListener runs again
        // each time.
        viewTreeObserver.addOnGlobalLayoutListener(new BottomGlobalLayoutListener(bottomArea));

        // Marks every message in the shared list read through Message.read(), after any welcome
        // message has been appended.
        readAll();

        //布局completed后滚动到底部
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // setSelection jumps straight to the last row with no animation; the 100 ms delay
                // lets the first layout finish before the jump.
                int s = tucaoAdapter.getCount();
                conversationList.setSelection(s-1);
            }
        },100);


        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }


    private void readAll() {
        for (int i = 0; i < FacehubApi.getApi().getMessage().size(); i++) {
            Message message = FacehubApi.getApi().getMessage().get(i);
            message.read();
        }
    }


    /**
     * The adapter rebinds its visible rows, but a user row sets its avatar only when its view is
     * first inflated.
     */
    public void onEventMainThread(HeadDownloadEvent event) {
        tucaoAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(ResultEvent event) {
        // Only an ok status refreshes the list; every other status is ignored.
        if (event.status.type == Status.Type.ok) {
            tucaoAdapter.notifyDataSetChanged();
        }
    }


    private void initConversation() {
        TucaoItem tucao0 = new TucaoItem();
        tucao0.tucaoType = 0;
        tucao0.content = "我是面馆店小二!\n客官，有什么想吐槽的!\n请不要客气的在这吐个痛快!\n我们一定会善(da)待(si)相关负责人员的…";
    }


    public void addTucao(String content, int type) {
        // Null or empty content returns at once; otherwise the list is refreshed and scrolled to
        // its last row.
        if (content == null || content.length() < 1)
            return;

        TucaoItem tucao3 = new TucaoItem();
        tucao3.tucaoType = type;
        tucao3.content = content;

        tucaoAdapter.notifyDataSetChanged();
        //滚动到最底
        int s = tucaoAdapter.getCount();
        conversationList.smoothScrollToPosition(s-1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy(), which pairs with the register call at the end of
        // onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class OnContentSendClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            String content = editText.getText().toString();
            // Only the length is checked, so whitespace-only text is still sent.
            if (content.length() < 1) {
                return;
            }

            // notifyDataSetChanged runs right after, so any message that sendFeedback puts into
            // the shared list shows at once.
            FacehubApi.getApi().sendFeedback(editText.getText().toString(), "");

            tucaoAdapter.notifyDataSetChanged();

            editText.setText("");

            //自动回复
            String[] auto = getResources().getStringArray(R.array.auto_reply);
            // Math.random() is in [0,1), so the floored product is a valid index: with 3 replies,
            // 0.7 gives 2.1, so index 2. The auto_reply array must not be empty.
            int t = (int) (Math.random() * auto.length);
            final String reply = auto[t];
            // Posting on the clicked view runs the reply on the UI thread after 800 ms, so it
            // appears as a delayed answer after the user's message.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FacehubApi.getApi().getMessage().add(MessageDAO.genarateOkMessage(reply));
                    tucaoAdapter.notifyDataSetChanged();
                    int s = tucaoAdapter.getCount();
                    conversationList.smoothScrollToPosition(s-1);
                }
            },800);
        }
    }

    class BottomGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View view;

        public BottomGlobalLayoutListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            this.view.getWindowVisibleDisplayFrame(r);

            int screenHeight = this.view.getRootView().getHeight();
            // The part of the root view below the visible frame's bottom counts as hidden, and a
            // gap over 15% of the root height is taken as an open keyboard: with a 1920 px root
            // and a visible bottom at 1100, the gap is 820, which is over 288, so the list
            // scrolls.
            int lostHeightDiff = screenHeight - r.bottom;
            if (lostHeightDiff > (screenHeight * 0.15))
            {
                //滚动到最底
                int s = tucaoAdapter.getCount();
                conversationList.smoothScrollToPosition(s-1);
            }
        }
    }


    /**
     * Stores no rows of its own; count, item and view type are all read from the shared FacehubApi
     * message list at call time.
     */
    class TucaoAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;

        public TucaoAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return FacehubApi.getApi().getMessage().size();
        }

        //1: 当前用户发出的消息, 0: 其他消息
        @Override
        public int getItemViewType(int position) {
            Message msg = FacehubApi.getApi().getMessage().get(position);
            // A message counts as the user's own when its _from equals the current user's id, and
            // then it is drawn with the user bubble layout.
            return msg._from.equals(FacehubApi.getApi().getUser().getId())  ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // The count must cover both values returned by getItemViewType, so that ListView
            // recycles a row only into a row of the same layout and the holder cast in getView
            // matches.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return FacehubApi.getApi().getMessage().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and stable ids are not declared.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View returnView = null;
            RobotHolder robotHolder;
            switch (viewType) {
                case 0:

                    if (convertView == null) {
                        convertView = layoutInflater.inflate(R.layout.conversation_robot, parent, false);

                        TextView robotContent = (TextView) convertView.findViewById(R.id.content);

                        robotHolder = new RobotHolder();
                        robotHolder.content = robotContent;

                        robotHolder.content.setOnLongClickListener(new OnBubbleLongClick());

                        convertView.setTag(robotHolder);
                        // View.setOnClickListener marks the row clickable even with a null
                        // listener, so tapping it runs no action.
                        convertView.setOnClickListener(null);
                    }

                    // The holder is read back from the tag for fresh and recycled rows alike, so
                    // only the text is bound per position.
                    robotHolder = (RobotHolder) convertView.getTag();

                    Message msg = (Message) getItem(position);
                    robotHolder.content.setText(msg.body);

                    returnView = convertView;
                    break;
                case 1:

                    if (convertView == null) {
                        convertView = layoutInflater.inflate(R.layout.conversation_user, parent, false);

                        TextView userConent = (TextView) convertView.findViewById(R.id.content);

                        UserHolder userHolder = new UserHolder();
                        userHolder.userHead = (SpImageView) convertView.findViewById(R.id.conversation_user_head);
                        userHolder.content = userConent;

                        userHolder.content.setOnLongClickListener(new OnBubbleLongClick());

                        // The avatar is chosen only when the row is inflated: a null avatar path
                        // gives the default head drawable, and otherwise the file is shown. A
                        // recycled row keeps the avatar it was built with.
                        if (FacehubApi.getApi().getUser().getAvatarPath() == null) {
                            userHolder.userHead.setImageResource(R.drawable.head_default);
                        }else {
                            userHolder.userHead.displayFile(FacehubApi.getApi().getUser().getAvatarPath());
                        }

                        convertView.setTag(userHolder);
                        convertView.setOnClickListener(null);
                    }

                    UserHolder userHolder = (UserHolder) convertView.getTag();

                    Message msg1 = (Message) getItem(position);
                    userHolder.content.setText(msg1.body);

                    returnView = convertView;
                    break;
            }

            return returnView;
        }


        /**
         * Copies the bubble's text to the clipboard, vibrates for 30 ms and shows a toast.
         * Returning false leaves the long click unconsumed.
         */
        class OnBubbleLongClick implements View.OnLongClickListener {
            @Override
            public boolean onLongClick(View v) {
                String content = ((TextView)v).getText().toString();
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

                // "label" is only the clip's description label; the copied content is the bubble
                // text.
                ClipData clip = ClipData.newPlainText("label", content);
                clipboard.setPrimaryClip(clip);

                (((Vibrator)context.getSystemService(VIBRATOR_SERVICE))).vibrate(30);
                ViewUtils.toast(v.getContext(), "已复制");
                return false;
            }
        }

        /**
         * Caches the single text view of a robot row so getView needs no findViewById on reuse.
         */
        class RobotHolder {
            TextView content;
        }

        /**
         * Caches the avatar and text views of a user row; the avatar is set once, at inflation.
         */
        class UserHolder {
            SpImageView userHead;
            TextView content;
        }

    }


}
