/*
 * Empty marker event that GuideShade posts on EventBus when it closes.
 */
package com.bellatec.facehub.guide;

public class ShowGuideFloatEvent {

    public ShowGuideFloatEvent(){}

}
