/*
 * Enumerates operation kinds, each with a lookup key, a display label and a numeric code; the two
 * find methods map a key or a code back to its constant.
 */
package com.teltezo.gytv.model;

public enum NewOperationType
{
	NULL("NULL", "NULL", 1000),
	
	/**
	 * 直播
	 */
	LIVE("live", "直播", 1001),
	
	/**
	 * 点播
	 */
	VOD("vod", "点播", 1002),
	
	/**
	 * 单位
	 */
	UNIT("unit", "单位", 1003),
	
	/**
	 * 企业
	 */
	COMPANY("company", "企业", 1004);

	
	private String type;
	private String description;
	private int    typeCode;
	
	private NewOperationType(String type, String decription, int typeCode)
	{
		this.type = type;
		this.description = decription;
		this.typeCode = typeCode;
	}
	
	/**
	 * Scans values() in declaration order; a null or unknown key matches nothing and yields NULL,
	 * never null, so callers need no null check.
	 */
	public static NewOperationType find(String type)
	{
		for (NewOperationType item : NewOperationType.values())
		{
			if (item.getType().equals(type))
			{
				return item;
			}
		}
		return NewOperationType.NULL;
	}
	
	public static NewOperationType find(int typeCode)
	{
		for (NewOperationType item : NewOperationType.values())
		{
			if (item.getTypeCode() == typeCode)
			{
				return item;
			}
		}
		return NewOperationType.NULL;
	}

	public String getType()
	{
		return type;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public int getTypeCode()
	{
		return typeCode;
	}
}
