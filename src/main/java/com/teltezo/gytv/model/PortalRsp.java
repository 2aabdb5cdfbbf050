/*
 * Base response status; error starts at -1 until a response sets it.
 */
package com.teltezo.gytv.model;

public class PortalRsp
{
	public int    error = -1;
	public String errmsg = "";
}
