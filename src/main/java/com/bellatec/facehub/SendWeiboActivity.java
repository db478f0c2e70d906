/*
 * Compose screen for sharing one emoticon to Weibo. The emoticon is found by the "emoticonId"
 * extra in the API's emoticon container, then previewed with a GIF badge when its format is GIF.
 * The text box starts with a hashtag and shows a live character count. The send button shows a
 * toast and calls the emoticon's send with "weibo".
 */
package com.bellatec.facehub;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;

import in.srain.cube.util.LocalDisplay;

public class SendWeiboActivity extends FragmentActivity {
    public static final int SHARE_LIST = 0, SHARE_EMOTICON = 1;

    private FacehubApi api;
    private Context mContext;

    private String weiboHint="#面馆表情#";
    private EditText weiboContent;

    private Emoticon emoticon;

    private TextView countView;

    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco, LocalDisplay and the FacehubApi context and activity are all set before getApi
        // and setContentView below use them.
        Fresco.initialize(this);
        LocalDisplay.init(this);                    //local  display init

        resources = this.getResources();

        FacehubApi.setContext(this);
        FacehubApi.setActivity(this);

        api = FacehubApi.getApi();
        mContext = this;

        setContentView(R.layout.activity_send_weibo);

        View cancelButton = findViewById(R.id.cancel_weibo);

        TextView title = (TextView) findViewById(R.id.weibo_title);
        HelpMotheds.stylizeTitle(title);

        View sendButton = findViewById(R.id.send_weibo);
        weiboContent=(EditText)findViewById(R.id.weibo_text);
        DynamicHeightDraweeView emoticonPreview=(DynamicHeightDraweeView)findViewById(R.id.emoticon_weibo);
        View gifFlag = findViewById(R.id.weibo_gif_flag);
        countView = (TextView) findViewById(R.id.weibo_text_count);

        View.OnTouchListener effect = new HelpMotheds.OnTouchEffect1();
        cancelButton.setOnTouchListener(effect);
        sendButton.setOnTouchListener(effect);

        cancelButton.setOnClickListener(new CancelClick());

        weiboContent.setText(weiboHint);
        // Puts the cursor after the prefilled hashtag so typing appends to it.
        weiboContent.setSelection(weiboContent.getText().length());
        weiboContent.addTextChangedListener(new Watcher());
        // Set by hand because the watcher only reacts to later edits. The 6-character hashtag
        // shows "6".
        countView.setText(""+weiboContent.getText().length());

        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras with "emoticonId"; without extras, bundle is null
        // and this line throws.
        String emoticonId = bundle.getString("emoticonId");

        // The id must exist in the container, or emoticon is null and the format check below
        // throws.
        emoticon = (Emoticon)api.getEmoticonContainer().get(emoticonId);

        sendButton.setOnClickListener(new SendClick());

        if(emoticon.getFormat() == Emoticon.Format.GIF)
            gifFlag.setVisibility(View.VISIBLE);
        else
            gifFlag.setVisibility(View.GONE);
        emoticonPreview.setStaticEmoticon(emoticon);
    }

    class CancelClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    class SendClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The toast shows the emoticon id before sending.
            Toast.makeText(mContext,"分享表情 !\n"+ emoticon.getId(), Toast.LENGTH_SHORT).show();
            emoticon.send("weibo");
        }
    }


    class Watcher implements  TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts UTF-16 chars, so each Chinese character counts as 1.
            countView.setText(""+s.length());
        }
    }
}
