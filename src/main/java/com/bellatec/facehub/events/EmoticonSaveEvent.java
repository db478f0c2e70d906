/*
 * Has no fields, so subscribers react to its arrival alone.
 */
package com.bellatec.facehub.events;

/**
 * 本地保存的emoticon发生改变的事件
 */
public class EmoticonSaveEvent {
    public EmoticonSaveEvent() {
    }
}
