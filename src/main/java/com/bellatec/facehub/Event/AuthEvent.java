/*
 * Carries a third-party authorization result: the provider type, code and token, or only a status,
 * with all three strings left empty.
 */
package com.bellatec.facehub.Event;

public class AuthEvent extends BaseEvent {
    public static final String WEIBO = "weibo";
    public static final String WEIXIN = "weixin";
    public static final String QQ = "QQ";

    public boolean doLogin = true;

    public final String type;
    public final String code;
    public final String token;

    public AuthEvent(Status s){
        super(s);
        this.type = "";
        this.code = "";
        this.token = "";
    }

    /**
     * The implicit super() call gives this event an ok status with the nothing message.
     */
    public AuthEvent(String pType,String pCode,String pToken){
        this.type = pType;
        this.code = pCode;
        this.token = pToken;
    }

}
