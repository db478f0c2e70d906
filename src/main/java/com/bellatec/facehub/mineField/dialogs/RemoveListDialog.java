/*
 * Confirms deleting one emoticon list by reusing the create-list dialog layout with its name field
 * hidden and a message that names the list. On confirm, PositiveLoginOnClick sends the delete
 * through the shared FacehubApi list API and records the event; cancel only closes the dialog.
 * setList must be called before the dialog is created, because the message reads list.getName().
 */
package com.bellatec.facehub.mineField.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;

public class RemoveListDialog extends DialogFragment {
    private FacehubApi api;
    private Context mContext;
    public void setContext(Context context){
        mContext = context;
    }

    private List list;
    public void setList(List l){
        list = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.create_list_dialog, null);
        View editName = view.findViewById(R.id.edit_name);
        // A delete prompt needs no name entry, and GONE also frees the field's space in the
        // layout.
        editName.setVisibility(View.GONE);
        // Replaces any context given through setContext with the inflated view's context, which
        // the event recording in PositiveLoginOnClick later uses.
        mContext = view.getContext();
        ((TextView)view.findViewById(R.id.title)).setText("删除列表");
        ((TextView)view.findViewById(R.id.content)).setText("确认删除这个列表？\n"+list.getName());
        ((TextView)view.findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        builder.setView(view)
                // Add action buttons
                .setPositiveButton("确认", new PositiveLoginOnClick())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        return builder.create();
    }

    class PositiveLoginOnClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Passes the List object itself to the list API's delete; the outcome is not checked
            // here before the event is recorded.
            FacehubApi.getApi().getListApi().delete(list);
            RecordOperation.recordEvent(mContext,"我的列表-编辑列表-删除列表");
        }
    }
}
