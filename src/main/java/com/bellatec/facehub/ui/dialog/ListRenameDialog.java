/*
 * Dialog that lets the user rename one collection list. The caller hands the list over with
 * setList before the dialog is shown. The text field starts out holding the current name. On
 * confirm, PositiveLoginOnClick reads the field and sends the new name to the list API, then
 * records an analytics event.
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
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TitleWatcher;

//rename a list
public class ListRenameDialog extends BaseDialogFragment {
    /**
     * Set through setList. It must be non-null before onCreateDialog runs, because the field is
     * filled from list.getName().
     */
    private List list;
    public void setList(List list){
        this.list=list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.list_rename_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_name);
        editText.setText(list.getName());
        // Puts the cursor after the last character of the old name, so the user can type or delete
        // at once.
        editText.setSelection(editText.getText().length());
        // Input is bounded by TitleWatcher with the list name limit; the rename itself adds no
        // length check of its own.
        editText.addTextChangedListener(new TitleWatcher(editText,Constants.LIST_NAME_LENGTH_MAX));

        builder.setView(view)
                // Add action buttons
                .setPositiveButton("确认", new PositiveLoginOnClick(editText))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });
        return builder.create();
    }

    /**
     * Holds the EditText that was built in onCreateDialog and reads it only when the confirm
     * button is pressed.
     */
    class PositiveLoginOnClick implements DialogInterface.OnClickListener {
        private EditText editText;

        PositiveLoginOnClick(EditText e) {
            super();
            this.editText = e;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // AlertDialog closes the dialog after this handler returns in both branches. An empty
            // field therefore ends with only the toast and no rename.
            if (editText.getText().length() == 0) {
                Toast.makeText(editText.getContext(), "列表名称不得为空哦", Toast.LENGTH_SHORT).show();
            } else {
                // The text goes to the API exactly as typed, with no trimming. The list object and
                // the new name are passed to the list API's rename call together.
                FacehubApi.getApi().getListApi().rename(list,editText.getText().toString());
                RecordOperation.recordEvent(editText.getContext(),"收藏-列表改名");
            }
        }
    }

}
