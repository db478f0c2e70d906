/*
 * Outcome callbacks for a QQ share: sent, failed or cancelled, invoked by QQ's listener.
 */
package com.bellatec.facehub.interfaces;

public interface QQSendInterface {

    void onSend();

    void onFail();

    void onCancel();
}
