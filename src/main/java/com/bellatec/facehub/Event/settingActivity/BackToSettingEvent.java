package com.bellatec.facehub.Event.settingActivity;

/**
 * 返回SettingActivity
 */
public class BackToSettingEvent {
}
