/*
 * Asks for a batch copy or delete of emoticons, with a context for the receiver.
 */
package com.bellatec.facehub.Event.EditChin;

import android.content.Context;

public class BatchEditEmoticonEvent {
    public enum BatchEditType {
        COPY, DELETE
    }

    public BatchEditType type;
    public Context context;
}
