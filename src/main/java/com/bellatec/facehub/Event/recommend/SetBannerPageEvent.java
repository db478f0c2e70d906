/*
 * Carries the banner page index to move to; zero unless set.
 */
package com.bellatec.facehub.Event.recommend;

/**
 * MainActivity中，onDispathTouchEvent时，控制Banner页面的滑动
 */
public class SetBannerPageEvent {

  public int page;
}
