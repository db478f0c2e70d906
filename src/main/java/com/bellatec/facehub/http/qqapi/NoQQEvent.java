/*
 * Event that QQ's listener posts on the EventBus after any SDK error, with hasQQ set false and the
 * calling activity.
 */
package com.bellatec.facehub.http.qqapi;

import android.app.Activity;

public class NoQQEvent
{
	public boolean hasQQ=true;
	public Activity activity;
}
