package com.bellatec.facehub.events;

/* 用于通知更新列表，目前在AllList中使用  */
public class RecentUpdateEvent {

}
