/*
 * Plain holder pairing a numeric id with a name.
 */
package com.teltezo.gytv.model;

public class Topic
{
	public int id;
	public String name;
}
