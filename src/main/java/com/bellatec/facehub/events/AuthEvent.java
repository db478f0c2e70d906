/*
 * Carries the result of a login of type weibo, weixin or QQ. The Status constructors set code and
 * token to empty strings. The three-string constructor relies on BaseEvent's default ok status,
 * and doLogin stays true unless the sender changes it.
 */
package com.bellatec.facehub.events;

public class AuthEvent extends BaseEvent {
    public boolean doLogin = true;

    public final String type;
    public static final String WEIBO = "weibo";
    public static final String WEIXIN = "weixin";
    public static final String QQ = "QQ";
    public final String code;
    public final String token;

    public AuthEvent(Status status,String _type) {
        super(status);
        type = _type;
        code = "";
        token = "";
    }

    public AuthEvent(Status status) {
        super(status);
        type = "";
        code = "";
        token = "";
    }

    public AuthEvent(String _type, String _code, String _token) {
        type = _type;
        code = _code;
        token = _token;
    }

}
