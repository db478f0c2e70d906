// Stand-in for the Tencent QQ SDK (com.tencent.tauth): the callback the app passes to Tencent and
// UserInfo calls; the stand-in calls it when the sign-in, user-info request or share completes.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
