package com.bellatec.facehub.http.api;

/**
 * 自动更新 Msg
 */
public class Version {

	/**
	 * -1 sits below any real versionCode, so a default Version shows no update dialog.
	 */
	public int versionCode = -1;		// 目标版本 versionCode , 默认 -1
	public String versionName = "";      // 目标版本 versionName , 默认 ""
	public String versionMsg = "";		 // 弹框信息
	public String url = "http://www.stickers.example/getapp";						 // 目标版本下载地址
	public boolean forceUpdate = false;  // 是否强制升级 ( 默认 false -> 否 )
	public boolean isIgnored = false;

}
