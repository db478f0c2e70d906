/*
 * Shows the current nickname in an edit box and, on save, writes the trimmed text back through
 * User.save. The user's existing sex, birth date, avatar path and avatar URL are passed back
 * unchanged, so only the nickname changes. On success the activity posts the event and closes; on
 * failure it shows a toast and stays open so the user can try again.
 */
package com.bellatec.facehub.ui.activitiy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.events.NicknameChangeEvent;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * Screen for changing the user's name: the new name is saved to the user's profile, then a
 * NicknameChangeEvent tells the drawer and the profile screen.
 */
public class ChangeNameActivity extends BaseSwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);

        TextView barTitle = (TextView) findViewById(R.id.action_bar_title);
        barTitle.setText(getResources().getString(R.string.title_change_name));
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final EditText nameEdit = (EditText) findViewById(R.id.change_name_edit);
        // Prefilled with the nickname currently held by FacehubApi's user, so saving without edits
        // sends the same name back.
        nameEdit.setText(FacehubApi.getApi().getUser().getNickname());
        findViewById(R.id.change_name_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service refuses an empty name; that answer comes back through onError.
                final String nickname = nameEdit.getText().toString().trim();
                User user = FacehubApi.getApi().getUser();
                user.save(nickname, user.getSex(), user.getBirth(), user.getAvatarPath(), user.getAvatarUrl(), new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        // The event carries the same trimmed string that was saved, and it is
                        // posted before finish so listeners update while this screen closes.
                        EventBus.getDefault().post(new NicknameChangeEvent(nickname));
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        ViewUtils.toast(ChangeNameActivity.this, "昵称保存失败，请重试");
                    }
                });
            }
        });
    }
}
