/*
 * Asks for a list name and creates the list through the list API, passing the outcome to a
 * ListCreateInterface callback. The name box can be prefilled from the "packageName" argument and
 * is length-limited by a TitleWatcher; an empty name only shows a toast.
 */
package com.bellatec.facehub.ui.dialog;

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
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.TitleWatcher;

/**
 * 创建列表
 */

public class CreateListDialog extends BaseDialogFragment {

    private FacehubApi api;
    private Context mContext;
    /**
     * No-op default, so create() always gets a callback even if setOnListCreated is never called.
     */
    private ListCreateInterface onListCreated = new ListCreateInterface() {
        @Override
        public void onListCreated(List list) {

        }

        @Override
        public void onFail() {

        }
    };

    public void setOnListCreated(ListCreateInterface onListCreated) {
        this.onListCreated = onListCreated;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String pckageName = null;
        if (bundle != null) {
            pckageName = bundle.getString("packageName");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.create_list_dialog, null);
        EditText editText = (EditText) view.findViewById(R.id.edit_name);
        // Puts the cursor at the end of the text the layout starts with; a prefill below moves it
        // again.
        editText.setSelection(editText.length());
        // Example: a packageName argument of "Cats" shows "Cats" with the cursor at position 4,
        // after the last letter.
        if (pckageName != null) {
            editText.setText(pckageName);
            editText.setSelection(pckageName.length());
        }
        // TitleWatcher gets the length limit for the list name.
        editText.addTextChangedListener(new TitleWatcher(editText, Constants.LIST_NAME_LENGTH_MAX));
        builder.setView(view)
                .setPositiveButton("确认", new PositiveLoginOnClick(editText))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        return builder.create();
    }

    class PositiveLoginOnClick implements DialogInterface.OnClickListener {

        private EditText editText;

        PositiveLoginOnClick(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only an empty name is rejected; a name of spaces has nonzero length and is sent as
            // is. Either way the AlertDialog closes once this listener returns.
            if (editText.getText().length() == 0) {
                Toast.makeText(editText.getContext(), "列表名称不得为空哦", Toast.LENGTH_SHORT).show();
            } else {
                // The result arrives later through onListCreated or onFail of whichever callback
                // is set at this moment.
                FacehubApi.getApi().getListApi().create(editText.getText().toString(), onListCreated);

            }
        }
    }
}
