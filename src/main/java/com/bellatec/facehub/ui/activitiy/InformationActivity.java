/*
 * Avatar changes take three steps. A gallery pick returns a URI, which is turned into a path and
 * sent to ClipActivity. ClipActivity returns a local path and an uploaded URL. saveAvatar writes
 * both into the profile and posts HeadDownloadEvent. The screen is registered on EventBus from
 * onCreate to onDestroy. It redraws the head on HeadDownloadEvent and the nickname on
 * NicknameChangeEvent. Both events can come from this screen's own save or from other screens.
 */
package com.bellatec.facehub.ui.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.NicknameChangeEvent;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * 个人信息：显示当前用户的头像和昵称。点头像从图库选图，经 ClipActivity 裁剪上传后保存为新头像；
 * 点昵称进入 ChangeNameActivity。
 */
public class InformationActivity extends BaseSwipeActivity implements View.OnClickListener {

    /**
     * The two request codes tell onActivityResult which step of the avatar flow is returning.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CLIP_IMAGE = 2;

    private SpImageView mAvatarView;
    private TextView mNicknameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        TextView barTitle = (TextView) findViewById(R.id.action_bar_title);
        barTitle.setText(getResources().getString(R.string.title_information));
        findViewById(R.id.action_bar_back).setOnClickListener(this);

        mAvatarView = (SpImageView) findViewById(R.id.information_avatar);
        mNicknameText = (TextView) findViewById(R.id.information_nickname);
        findViewById(R.id.information_avatar_item).setOnClickListener(this);
        findViewById(R.id.information_nickname_item).setOnClickListener(this);

        // Registration happens before downloadHeader starts, so the HeadDownloadEvent it leads to
        // can reach this screen.
        EventBus.getDefault().register(this);

        // A head not yet on this phone is downloaded; it arrives through HeadDownloadEvent.
        User user = FacehubApi.getApi().getUser();
        if (user.getAvatarPath() == null)
            user.downloadHeader();
        else
            mAvatarView.displayCircleImage(user.getAvatarPath());
    }

    /**
     * The nickname is read again each time, so a change made on another screen shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mNicknameText.setText(FacehubApi.getApi().getUser().getNickname());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                onBackPressed();
                break;
            case R.id.information_avatar_item:
                RecordOperation.recordEvent(v.getContext(), "个人信息-修改头像");
                // Asks for one image from the shared external image collection.
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                try {
                    // When no app can handle the pick intent, startActivity throws. The user then
                    // gets a toast instead of a crash.
                    startActivityForResult(pick, REQUEST_PICK_IMAGE);
                } catch (Exception e) {
                    ViewUtils.toast(this, "没有找到图库");
                }
                break;
            case R.id.information_nickname_item:
                RecordOperation.recordEvent(v.getContext(), "个人信息-修改昵称");
                startActivity(new Intent(this, ChangeNameActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or clip, or one that returns no data, ends the flow for both request
        // codes.
        if (resultCode != Activity.RESULT_OK || data == null) return;

        if (requestCode == REQUEST_PICK_IMAGE) {
            // A URI that cannot be resolved to a file path stops the flow, because ClipActivity
            // needs a path.
            String path = UtilMethods.Uri2Path(this, data.getData());
            if (path == null) {
                ViewUtils.toast(this, "图片加载失败");
                return;
            }
            Intent clip = new Intent(this, ClipActivity.class);
            clip.putExtra("path", path);
            // Launched for a result, so the clipped and uploaded head comes back under
            // REQUEST_CLIP_IMAGE.
            startActivityForResult(clip, REQUEST_CLIP_IMAGE);
        } else if (requestCode == REQUEST_CLIP_IMAGE) {
            // ClipActivity answers RESULT_OK on a failed upload too, but then without a path.
            final String path = data.getStringExtra("path");
            String avatarUrl = data.getStringExtra("avatar_url");
            if (path == null || avatarUrl == null) return;
            saveAvatar(path, avatarUrl);
        }
    }

    /**
     * Saves the uploaded head to the user's profile, then tells every view showing the head.
     */
    private void saveAvatar(final String path, String avatarUrl) {
        User user = FacehubApi.getApi().getUser();
        // The current nickname, sex and birth are passed back unchanged, so only the head fields
        // change.
        user.save(user.getNickname(), user.getSex(), user.getBirth(), path, avatarUrl, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                // The event carries the local path. This screen's own handler then shows the new
                // head, and so does any other registered view.
                EventBus.getDefault().post(new HeadDownloadEvent(path));
            }

            @Override
            public void onError(Exception e) {
                LogEx.fastLog("@@ 保存头像失败:" + e);
                ViewUtils.toast(InformationActivity.this, "头像保存失败，请重试");
            }
        });
    }

    /**
     * EventBus calls this on the main thread, so the view can be changed here. An event without a
     * path leaves the current head in place.
     */
    public void onEventMainThread(HeadDownloadEvent event) {
        if (event.path != null)
            mAvatarView.displayCircleImage(event.path);
    }

    public void onEventMainThread(NicknameChangeEvent event) {
        mNicknameText.setText(event.getNickname());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery to this destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
