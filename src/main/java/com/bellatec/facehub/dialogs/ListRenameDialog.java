/*
 * Lets the user rename an existing list. The text field starts with the list's current name, and
 * on confirm a non-empty name is passed with the list to FacehubApi's list API rename call, after
 * which a rename event is logged. Call setList before the dialog is created, because
 * onCreateDialog reads the name.
 */
package com.bellatec.facehub.dialogs;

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
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TitleWatcher;

/**
 * 列表改名弹窗
 */

public class ListRenameDialog extends BaseDialogFragment {
    /**
     * Read when the view is built and again on confirm; a null list reaches list.getName()
     * unchecked.
     */
    private List list;

    public void setList(List list) {
        this.list = list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.list_rename_dialog, null);
        EditText editText = (EditText) v.findViewById(R.id.edit_name);

        editText.setText(list.getName());
        // Moves the cursor to the end of the prefilled text, so for a four-character name it sits
        // after the fourth character and typing adds to the name.
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TitleWatcher(editText, 10));

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v).
                setPositiveButton("确认", new PositiveLoginOnClick(editText)).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }

    class PositiveLoginOnClick implements DialogInterface.OnClickListener{
        private EditText editText;

        PositiveLoginOnClick(EditText editText) {
            this.editText = editText;
        }
        public void onClick(DialogInterface dialog, int which) {
            // Only a zero-length name is refused, and an unchanged name is still sent. The button
            // closes the dialog afterwards in both cases, so the toast appears with the dialog
            // already gone.
            if (editText.getText().length() == 0)
                Toast.makeText(editText.getContext(), "列表名称不得为空哦", Toast.LENGTH_SHORT).show();
            else {
                // rename takes no callback, so this dialog never learns the outcome; the event is
                // logged right after the call returns.
                FacehubApi.getApi().getListApi().rename(list, editText.getText().toString());
                RecordOperation.recordEvent(editText.getContext(), "收藏-列表改名");
            }
        }
    }
}
