/*
 * User profile response fields; this class's own mid field hides the inherited YoyoRsp mid.
 */
package com.teltezo.gytv.model;

public class YoyoUserRsp extends YoyoRsp {
	public int sex = 0;
	public String nickname = "";
	public String phone = "";
	public String email = "";
	public String avatar = "";
	public int mid = 0;
	public String file = "";
	public String path = "";
}
