/*
 * Asks for a new list's name and, on confirm, passes it to FacehubApi's list API create call with
 * the ListCreateInterface callback given through setOnListCreated. The callback starts as a
 * do-nothing object, so create gets a non-null callback unless a caller sets null. The name field
 * gets a TitleWatcher, and the confirm handler turns away an empty name with a toast instead of
 * calling the API.
 */
package com.bellatec.facehub.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.utils.TitleWatcher;

/**
 * 创建列表弹窗
 */

public class CreateListDialog extends BaseDialogFragment{
    private Context mContext;
    /**
     * Do-nothing default; replace it through setOnListCreated before confirm is pressed to hear
     * whether the create worked.
     */
    private ListCreateInterface onListCreated= new ListCreateInterface() {
        public void onListCreated(List list) {
        }

        public void onFail() {
        }
    };
    public void setOnListCreated(ListCreateInterface onListCreated) {
        this.onListCreated = onListCreated;
    }
    public CreateListDialog() {
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.create_list_dialog, null);
        EditText editText = (EditText) v.findViewById(R.id.edit_name);
        // The watcher is given the field itself and the number 10, and sees each edit as the user
        // types.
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
            // Only a zero-length name is refused: a single space has length 1 and is sent as it
            // is. The AlertDialog button closes the dialog either way, so after an empty name the
            // user sees the toast and must open the dialog again.
            if (editText.getText().length() == 0) {
                Toast.makeText(editText.getContext(), "列表名称不得为空哦", Toast.LENGTH_SHORT).show();
            } else {
                FacehubApi.getApi().getListApi().create(editText.getText().toString(), onListCreated);
            }
        }
    }

}
