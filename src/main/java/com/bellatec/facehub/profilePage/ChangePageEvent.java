/*
 * EventBus message naming the profile tab to show; ProfileTabs acts only on 0 and 1.
 */
package com.bellatec.facehub.profilePage;

public class ChangePageEvent {
    public int page=-1;
}
