/*
 * Event built on BaseEvent; one constructor passes a Status to the base, the other passes none,
 * and callers fill loginContext and msg directly.
 */
package com.bellatec.facehub.events.login;

import android.content.Context;

import com.bellatec.facehub.events.BaseEvent;
import com.bellatec.facehub.events.Status;

public class LoginEvent extends BaseEvent {
    public Context loginContext;//发出登录指令时的context
    public String msg;
    public LoginEvent(Status status) {
        super(status);
    }

    public LoginEvent() {
    }

}
