/*
 * Confirmation dialog that deletes one collection list. setList must supply the list before the
 * dialog is built. onCreateDialog reuses the create-list layout with its input hidden and shows
 * the list name. On confirm, the list is passed to the list API's delete and an analytics event is
 * recorded with the stored context.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.RecordOperation;

//delete a list
public class RemoveListDialog extends BaseDialogFragment {

    /**
     * Must be set through setList before onCreateDialog, because the name is read for the message
     * and again on confirm.
     */
    private List list;
    private FacehubApi api;
    private Context mContext;

    /**
     * onCreateDialog replaces this value with the inflated view's context.
     */
    public void setContext(Context c){
        mContext=c;
    }

    public RemoveListDialog() {

    }


    public void setList(List l){
        this.list=l;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();


        // Shares the create-list layout. The name field is hidden so only the title and message
        // show.
        View view = inflater.inflate(R.layout.create_list_dialog, null);
        view.findViewById(R.id.edit_name).setVisibility(View.GONE);
        mContext=view.getContext();
        ((TextView)view.findViewById(R.id.title)).setText("删除列表");
        ((TextView)view.findViewById(R.id.content)).setText("确认删除这个列表？\n" + list.getName());
        ((TextView)view.findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        builder.setView(view)
                // Add action buttons
                .setPositiveButton("确认", new PositiveLoginOnClick())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });
        return builder.create();
    }

    class PositiveLoginOnClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {


            // The name is logged before the delete call, so the log shows which list was
            // requested.
            LogEx.fastLog("@@ delete list:"+list.getName());

            FacehubApi.getApi().getListApi().delete(list);
            // Uses mContext, which onCreateDialog sets from the dialog's view.
            RecordOperation.recordEvent(mContext, "收藏-删除列表");



        }
    }

}
