package com.bellatec.facehub.events;

/* 确保不会两次同时调用getAll */
public class NoNeed2GetAllEvent {
}
