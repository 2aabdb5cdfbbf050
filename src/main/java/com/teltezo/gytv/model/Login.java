/*
 * Holds the login parameters. All three values are set once in the constructor and are only read
 * through getters afterwards.
 */
package com.teltezo.gytv.model;

/**
 * 登录参数：账号、密码、设备号
 */
public class Login {

	private String acct;
	private String pwd;
	private String devid;

	public Login(String acct, String pwd, String devid) {
		this.acct = acct;
		this.pwd = pwd;
		this.devid = devid;
	}

	public String getAcct() {
		return acct;
	}

	public String getPwd() {
		return pwd;
	}

	public String getDevid() {
		return devid;
	}
}
