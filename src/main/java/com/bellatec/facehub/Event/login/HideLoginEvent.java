/*
 * Carries the context it was created with, readable only through getContext.
 */
package com.bellatec.facehub.Event.login;

import android.content.Context;

/**
 * 隐藏登录Fragment时刷新
 */
public class HideLoginEvent {
  private Context context;
  public HideLoginEvent(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }
}
