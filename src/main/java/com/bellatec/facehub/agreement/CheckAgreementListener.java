/*
 * Opens AgreementActivity from the clicked view's context, first recording one of two events
 * chosen by whether setFromNav(true) was called beforehand, which tells the settings entry apart
 * from the login screen.
 */
package com.bellatec.facehub.agreement;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bellatec.facehub.activity.AgreementActivity;
import com.bellatec.facehub.utils.RecordOperation;

public class CheckAgreementListener implements View.OnClickListener{
	
	/**
	 * Defaults to the login-screen event, so a settings caller must call setFromNav(true) before
	 * any click.
	 */
	private boolean isFromNav = false;
	
	public void setFromNav(boolean isFromNav){
		this.isFromNav = isFromNav;
	}
	
	@Override
	public void onClick(View v) {
		if(isFromNav){
			RecordOperation.recordEvent(v.getContext(), "设置-用户协议");
		}else{
			RecordOperation.recordEvent(v.getContext(), "登录-用户协议-查看");
		}
		 
		Context ctx = v.getContext();
		Intent intent = new Intent(ctx,AgreementActivity.class);
		ctx.startActivity(intent);
	}

}
