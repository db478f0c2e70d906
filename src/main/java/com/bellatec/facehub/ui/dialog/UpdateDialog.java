/*
 * Shows an update prompt for a Version, with download, cancel and an optional ignore button. Every
 * button closes the dialog, and download and ignore first run the callbacks that setData supplied.
 * setData and setCanIgnore must be called before the view is created, because onCreateView reads
 * mVersion and canIgnore only once.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.Version;
import com.bellatec.facehub.utils.TouchEffect;

public class UpdateDialog extends BaseDialogFragment implements View.OnClickListener{
    private Version mVersion;
    /**
     * Read only in onCreateView, so changing it after the view exists does not show or hide the
     * ignore button.
     */
    private boolean canIgnore = false;

    public void setCanIgnore(boolean canIgnore) {
        this.canIgnore = canIgnore;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_update, container, false);

        View downloadBtn = v.findViewById(R.id.download_btn);
        View cancelBtn = v.findViewById(R.id.cancel);
        View ignoreBtn = v.findViewById(R.id.ignore);

        // One touch-effect instance with the value 0.7f is shared by all three buttons.
        TouchEffect.OnTouchEffect1 onTouchEffect1 = new TouchEffect.OnTouchEffect1(0.7f);
        downloadBtn.setOnTouchListener(onTouchEffect1);
        cancelBtn.setOnTouchListener(onTouchEffect1);
        ignoreBtn.setOnTouchListener(onTouchEffect1);


        downloadBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        ignoreBtn.setOnClickListener(this);
        // The ignore button is hidden first and made visible only when canIgnore is true, whatever
        // the layout's default is.
        ignoreBtn.setVisibility(View.GONE);
        if(canIgnore){
            ignoreBtn.setVisibility(View.VISIBLE);
        }

        TextView versionNameText = (TextView)v.findViewById(R.id.version_name);
        TextView versionMsgText = (TextView)v.findViewById(R.id.update_msg);

        // Without setData the two text views keep whatever text the layout gives them.
        if(mVersion != null){
            // The version_name string resource is used as a format template, with versionName
            // inserted into it.
            versionNameText.setText(String.format(getString(R.string.version_name), mVersion.versionName));
            versionMsgText.setText(mVersion.versionMsg);
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested here because a window feature must be requested before
        // content is added, and the fragment's view is set as content after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        return dialog;
    }

    /**
     * No-op defaults let onClick call the callbacks even if setData was never called.
     */
    View.OnClickListener onIgnoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    View.OnClickListener onDownloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Replaces the version and both callbacks at once.
     */
    public void setData(Version mVersion,View.OnClickListener onDownloadClick, View.OnClickListener onIgnoreClick){
        this.mVersion = mVersion;
        this.onDownloadClick = onDownloadClick;
        this.onIgnoreClick = onIgnoreClick;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.download_btn){
            // The callback runs before dismiss, while the dialog is still attached.
            onDownloadClick.onClick(v);
            dismiss();
        }else if(v.getId() == R.id.cancel) {
            dismiss();
        }else if(v.getId() == R.id.ignore){
            onIgnoreClick.onClick(v);
            dismiss();
        }
    }
}
