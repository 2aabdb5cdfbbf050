/*
 * Carries request parameters for the "app" module: the fixed module name and the action go to the
 * base class, and device id, device token, GPS and street are added here.
 */
package com.teltezo.gytv.model;

import com.teltezo.newmediabaselibs.module.model.BaseRequestParameters;

public class AppRequestParameters extends BaseRequestParameters {
	private String devid; // 用户设备号
	private String devtoken; // 设备token
	private String gps;
	private String street;
	
	public AppRequestParameters(String acts, String devid, String devtoken,String gps,String street) {
		super("app", acts);
		this.devid = devid;
		this.devtoken = devtoken;
		this.gps = gps;
		this.street = street;
	}
	
	/**
	 * Leaves gps and street null, which toString then prints as null.
	 */
	public AppRequestParameters(String acts, String devid, String devtoken) {
		super("app", acts);
		this.devid = devid;
		this.devtoken = devtoken;
	}
	
	public String getDevid() {
		return devid;
	}
	public void setDevid(String devid) {
		this.devid = devid;
	}
	public String getDevtoken() {
		return devtoken;
	}
	public void setDevtoken(String devtoken) {
		this.devtoken = devtoken;
	}
	 
	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	
    public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Lists only the four fields of this class, not the module or action held by the base class.
	 */
	@Override
	public String toString() {
		return "AppRequestParameters [devid=" + devid + ", devtoken="
				+ devtoken + ", gps=" + gps + ", street=" + street
				+ "]";
	}
	

}
