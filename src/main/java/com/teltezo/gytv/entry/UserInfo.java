/*
 * Account record filled from a portal response node by parse.
 */
package com.teltezo.gytv.entry;

import com.teltezo.comm.portal.ReqRsp;

public class UserInfo {
	public String access_token = "";
	public boolean autologin = false;
	public int uid = 0;

	public String account = "";
	public String password = "";
	public String nickname = "";
	public String mobile = "";
	public String email = "";
	public String sn_qq = "";
	/**
	 * avatar and addr have no default and stay null until assigned.
	 */
	public String avatar;
	public String addr;
	public int coins = -1;


	/**
	 * Each field reads the key of the same name except sn_qq, which reads qq; coins starts at -1
	 * before parsing.
	 */
	public static UserInfo parse(ReqRsp.QNode data) {
		UserInfo ui = new UserInfo();
		ui.uid = data.getInt("uid");
		ui.access_token = data.getString("access_token");
		ui.account = data.getString("account");
		ui.password = data.getString("password");
		ui.nickname = data.getString("nickname");
		ui.mobile = data.getString("mobile");
		ui.email = data.getString("email");
		ui.sn_qq = data.getString("qq");
		ui.addr = data.getString("");
		ui.coins = data.getInt("coins");
		ui.avatar = data.getString("avatar");
		return ui;
	}
}
