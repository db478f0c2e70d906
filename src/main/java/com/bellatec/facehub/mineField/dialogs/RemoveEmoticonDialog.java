/*
 * Confirms deleting the selected emoticons from one list. The positive button passes the whole
 * selection to removeEmoticon on that List and records the event, while the negative button only
 * closes the dialog.
 */
package com.bellatec.facehub.mineField.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.RecordOperation;

import java.util.ArrayList;

public class RemoveEmoticonDialog extends DialogFragment{
    private List list;
    /**
     * Must be called before the dialog is shown, because both the message and the delete use these
     * values. The field then holds the caller's ArrayList object in place of the empty default.
     */
    public void setParams(ArrayList<Emoticon> Emoticonlist,List List){
        selectedEmoticons = Emoticonlist;
        this.list = List;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The count comes from the selection size; with three emoticons selected, the message
        // reads 确认删除3个表情？
        builder.setMessage("确认删除"+selectedEmoticons.size()+"个表情？").setTitle("删除表情")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        list.removeEmoticon(selectedEmoticons);
                        RecordOperation.recordEvent(getActivity(),"我的列表-编辑列表-勾选表情-删除");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        return builder.create();
    }

    /**
     * The empty default makes the message show 0 if setParams never supplied a selection.
     */
    private ArrayList<Emoticon> selectedEmoticons = new ArrayList<>();
}
