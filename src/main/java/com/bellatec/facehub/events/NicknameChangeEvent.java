/*
 * Carries the new nickname, fixed at construction and readable only through getNickname because
 * the field is private.
 */
package com.bellatec.facehub.events;

/* 修改昵称时发出事件，目前用于修改CenterActivity上的昵称 */
public class NicknameChangeEvent {
    private String nickname;

    public NicknameChangeEvent(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
