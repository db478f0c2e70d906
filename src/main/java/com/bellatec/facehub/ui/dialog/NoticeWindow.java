/*
 * Untitled, non-cancelable announcement window that shows an image and, when a link is given, a
 * button that opens it. setContent must supply the image path and URL before the view is created.
 * onCreateView then chooses between two modes. With a usable URL both buttons show. Without one,
 * only the close button shows, with changed text. Only the two buttons close the window.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.TouchEffect;

public class NoticeWindow extends BaseDialogFragment {

    /**
     * Local file path that SpImageView displays. It is read in onCreateView.
     */
    private String imagePath;
    /**
     * Link opened by the positive button. If it is null or empty, the window is in close-only
     * mode.
     */
    private String url;

    /**
     * Must be called before the view is built, because onCreateView reads both values just once.
     */
    public void setContent(String imgPath, String url){
        this.imagePath = imgPath;
        this.url = url;
    }

    @Override
    public void show(FragmentManager fm, String tag){
        super.show(fm, tag);
    }

    private Context mContext = null;

    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mainView = inflater.inflate(R.layout.notice_window, container, false);
        mContext = mainView.getContext();

        // Both buttons get the same press feedback from TouchEffect.OnTouchEffect1.
        mainView.findViewById(R.id.notice_pos_btn).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        mainView.findViewById(R.id.notice_nag_btn).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));

        mainView.findViewById(R.id.notice_pos_btn).setOnClickListener(new OnPositiveClick());
        mainView.findViewById(R.id.notice_nag_btn).setOnClickListener(new OnNegativeClick());

        SpImageView spImageView = (SpImageView) mainView.findViewById(R.id.notice_image);
        // 没有可打开的链接时只保留关闭按钮
        if(imagePath == null || url == null || url.equals("")) {
            spImageView.displayFile(imagePath);
            mainView.findViewById(R.id.notice_pos_btn).setVisibility(View.GONE);
            ((TextView) mainView.findViewById(R.id.notice_nag_btn)).setText("朕知道了");
        }else{
            spImageView.displayFile(imagePath);
            // Visibility is set explicitly in both branches, so the positive button shows only
            // when url is non-null and non-empty.
            mainView.findViewById(R.id.notice_pos_btn).setVisibility(View.VISIBLE);
        }
        // A transparent window background leaves only the notice layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return mainView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window ignores both outside taps and the back button, so only the two buttons can
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog){
            }
        });

        return dialog;
    }

    class OnPositiveClick implements View.OnClickListener{

        @Override
        public void onClick(View view){
            // Reachable only in link mode, so url here is non-empty. It is shown in a chooser with
            // no title so the user picks the app.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            it = Intent.createChooser(it, null);
            // Closes the window first, then launches the chooser.
            dismiss();
            startActivity(it);
        }
    }

    class OnNegativeClick implements View.OnClickListener{

        @Override
        public void onClick(View view){
            dismiss();
        }
    }
}
