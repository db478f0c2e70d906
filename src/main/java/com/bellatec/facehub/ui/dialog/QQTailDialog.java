/*
 * Dialog for editing the QQ "tail" text. When it is built, the field is filled with the value from
 * the API's qq object, and typing is limited by TitleWatcher to 20. Confirm refuses an empty field
 * with a toast. Otherwise it saves the text through the same qq object. Read and save errors are
 * only logged, and the user sees no message.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.utils.TitleWatcher;

//edit the QQ tail
public class QQTailDialog extends BaseDialogFragment {

    /**
     * Android rebuilds fragments through a public no-argument constructor, so one must exist.
     */
    public QQTailDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.qq_tail_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_tail);

        // If the read throws, the error is logged and the field stays empty.
        try {
            // The "" + prefix turns whatever the getter returns into a String before setText.
            editText.setText("" + FacehubApi.getApi().qq.getQQ_TAIL_NAME(view.getContext()));
            if(editText.getText().length() > 0)
                editText.setSelection(editText.getText().length());
        }catch(Exception e){
            Logger.w("hehe", "设置小尾巴出错 : " + e);
        }
        // Repeated outside the try so the cursor ends up at the end even when the read failed.
        editText.setSelection(editText.getText().length());
        // Caps the tail length at 20 through TitleWatcher.
        editText.addTextChangedListener(new TitleWatcher(editText, 20));

        builder.setView(view)
                // Add action buttons
                .setPositiveButton("确认", new PositiveLoginOnClick(editText))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

    class PositiveLoginOnClick implements DialogInterface.OnClickListener {
        private EditText editText;

        PositiveLoginOnClick(EditText e) {
            super();
            this.editText = e;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // AlertDialog closes the dialog after this handler in either branch, so an empty tail
            // just shows the toast and nothing is saved.
            if (editText.getText().length() == 0) {
                Toast.makeText(editText.getContext(), "小尾巴不得为空哦", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The save uses the field's context, and the text goes through "" + to become
                    // a String. A failure is only logged.
                    FacehubApi.getApi().qq.setQQ_TAIL_NAME(editText.getContext(), editText.getText() + "");
                }catch(Exception e){
                    Logger.e("hehe", "设置小尾巴出错 : " + e);
                }
            }
        }
    }
}
