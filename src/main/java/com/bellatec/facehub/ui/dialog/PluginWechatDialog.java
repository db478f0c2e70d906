/*
 * Prompt offering a WeChat plugin download. Confirm records an event and opens the download URL,
 * read from a string resource, through an app chooser. Cancel records a separate event. Both
 * buttons then close through AlertDialog's default handling.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;

public class PluginWechatDialog extends BaseDialogFragment {



    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The body is the plugin_wechat_dialog layout. Button labels come from string resources.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.plugin_wechat_dialog, null))
                // Add action buttons
                .setPositiveButton(R.string.wechat_plugin_ok, new PositiveLoginOnClick())
                .setNegativeButton(R.string.wechat_plugin_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RecordOperation.recordEvent(getActivity(), "提示下载插件-取消");
                        return;
                    }
                });
        return builder.create();
    }

    class PositiveLoginOnClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The event is recorded before the browser intent is built, so it is logged even if
            // startActivity fails.
            RecordOperation.recordEvent(getActivity(), "提示下载插件-确定");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The target URL lives in resources, so it can be changed without touching this code.
            Uri uri = Uri.parse(getResources().getString(R.string.wechat_plugin_url));
            intent.setData(uri);
            // The flag sits on the wrapped VIEW intent. createChooser then wraps it, and the
            // chooser is what gets started.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent = Intent.createChooser(intent, null);
            startActivity(intent);
        }
    }
}
