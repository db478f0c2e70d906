/*
 * Limits an EditText to a weighted length: characters that StringUtils.isChinese accepts count 2
 * and all others count 1. beforeTextChanged keeps the incoming text in temp, and afterTextChanged
 * measures it. When the total is over maxLength, one character is cut near the cursor, the text is
 * written back and the cursor moves to the end.
 */
package com.bellatec.facehub.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TitleWatcher implements TextWatcher {

    /**
     * Only a starting value, since the constructor always overwrites it.
     */
    private int maxLength = 20;
    private EditText titleTextViewEdit;
    private CharSequence temp;
    private int selectionStart;
    private int selectionEnd;

    public TitleWatcher(EditText titleTextViewEdit, int maxLength) {
        super();
        this.titleTextViewEdit = titleTextViewEdit;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        temp = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, with maxLength 20, ten Chinese characters weigh 20 and pass, while an
        // eleventh brings the total to 22 and triggers a cut.
        int number = 0;
        for (int i = 0; i < temp.length(); i++) {
            if (StringUtils.isChinese(temp.charAt(i))) {
                number += 2;
            } else {
                number += 1;
            }
        }

        selectionStart = titleTextViewEdit.getSelectionStart();
        selectionEnd = titleTextViewEdit.getSelectionEnd();

        if (number > maxLength) {
            // Removes the one character before the cursor, plus any selected range; with the cursor
            // at 0 the last character is removed instead.
            if (selectionStart > 0) {
                s.delete(selectionStart - 1, selectionEnd);
            } else {
                s.delete(s.length() - 1, s.length());
            }
            // Writing the text back fires this watcher again, so the check repeats and keeps
            // cutting while the text is still over the limit.
            titleTextViewEdit.setText(s);
            // Puts the cursor after the last character, because its position before the cut may
            // now be out of range.
            titleTextViewEdit.setSelection(titleTextViewEdit.getText().length());
        }
    }
}
