/*
 * Login result whose status defaults to ok with the nothing message, plus an optional error
 * message and the context that started the login.
 */
package com.bellatec.facehub.Event.login;

import android.content.Context;

import com.bellatec.facehub.Event.BaseEvent;
import com.bellatec.facehub.Event.Status;

public class LoginEvent extends BaseEvent{
    public LoginEvent(Status s) {
        super(s);
    }

    public LoginEvent(){
        super();
    }
    public String msg;
    public Context loginContext;
}
