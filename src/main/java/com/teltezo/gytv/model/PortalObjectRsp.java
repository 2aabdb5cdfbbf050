/*
 * Response with a command name and an untyped payload, cast on read by getData.
 */
package com.teltezo.gytv.model;

public class PortalObjectRsp extends PortalRsp
{
	public String cmd = "";
	public Object data = null;
	
	@SuppressWarnings("unchecked")
	public <T> T getData()
	{
		return (data == null) ? null : (T)data;
	}
}
