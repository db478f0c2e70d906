/*
 * Shows an alert dialog where the user edits the QQ tail name stored through FacehubApi.
 * onCreateDialog inflates the layout, fills the EditText with the stored value and watches its
 * edits with TitleWatcher. The confirm button's PositiveLoginOnClick writes the text back only
 * when it is non-empty. Errors while reading or writing the value are logged and not shown to the
 * user.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.utils.TitleWatcher;

public class VipTailDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        View view = getActivity().getLayoutInflater().inflate(R.layout.vip_tail_dialog, null);
        EditText editText = (EditText) view.findViewById(R.id.edit_tail);

        try {
            // Concatenating with an empty string turns whatever getQQ_TAIL_NAME returns into text
            // before it is set on the field.
            editText.setText(FacehubApi.getApi().qq.getQQ_TAIL_NAME(view.getContext()) + "");
            if (editText.getText().length() > 0)
                editText.setSelection(editText.getText().length());
        } catch (Exception e) {
            // If reading fails, the field stays empty and the dialog still opens; only a warning
            // is logged.
            Logger.w("hehe", "设置小尾巴出错 : " + e);
        }

        editText.setSelection(editText.getText().length());
        // TitleWatcher gets both the field and the number 20, so it sees every later edit of this
        // field.
        editText.addTextChangedListener(new TitleWatcher(editText, 20));
        builder.setView(view)
                .setPositiveButton("确认", new PositiveLoginOnClick(editText))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // The cancel handler does nothing itself, because AlertDialog closes
                            // the dialog after any button click.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                );
        return builder.create();
    }

    /**
     * Keeps the field so the confirm handler can read the text as it is at the moment of the
     * click.
     */
    class PositiveLoginOnClick implements DialogInterface.OnClickListener {

        private EditText editText;

        PositiveLoginOnClick(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // On empty text it shows a toast and saves nothing, but the dialog still closes like
            // after any button click.
            if (editText.getText().length() == 0) {
                Toast.makeText(editText.getContext(), "小尾巴不得为空哦", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The field's own context is passed to the store, so the value is saved even
                    // though the dialog is being dismissed.
                    FacehubApi.getApi().qq.setQQ_TAIL_NAME(editText.getContext(), editText.getText() + "");
                } catch (Exception e) {
                    Logger.e("hehe", "设置小尾巴出错 : " + e);
                }
            }
        }
    }
}
