/*
 * Caps an EditText at a weighted length of 20, where Chinese characters count as two and all other
 * characters as one, trimming the text after each edit.
 */
package com.bellatec.facehub.yardField;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bellatec.facehub.HelpMethods;

public class TitileWatcher implements TextWatcher {
    private EditText titleTextViewEdit;
    private int num=20;
    private CharSequence temp;
    private int selectionStart;
    private int selectionEnd;
    public TitileWatcher(EditText editText){
        titleTextViewEdit = editText;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        temp=s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Chinese characters count as two
        int charNumber = 0;
        for (int i=0;i<temp.length();i++){
            if (HelpMethods.isChinese(temp.charAt(i))){
                charNumber+=2;
            }else{
                charNumber+=1;
            }
        }
        selectionStart = titleTextViewEdit.getSelectionStart();
        selectionEnd= titleTextViewEdit.getSelectionEnd();
        // Example: nine Chinese characters plus three other characters weigh 21. With the cursor
        // after a final Latin letter, one step back brings the weight to 20, so that one character
        // is deleted.
        if (charNumber>num){
            // Removes characters before the cursor (or from the end when the cursor is at 0)
            // until the weighted length fits the limit.
            int end = selectionStart>0 ? selectionEnd : s.length();
            int cut = end;
            while (charNumber>num && cut>0){
                cut--;
                charNumber -= HelpMethods.isChinese(s.charAt(cut)) ? 2 : 1;
            }
            s.delete(cut,end);
            // Writing the trimmed text back moves the cursor, so the cursor is then placed at the
            // end.
            titleTextViewEdit.setText(s);
            titleTextViewEdit.setSelection(titleTextViewEdit.getText().length());
        }
    }
}
