/*
 * Plain holder for the latest place: coordinates, address, district and nearby POIs.
 * JRBaiduLocation overwrites its fields as results arrive and replaces the poi list.
 */
package com.teltezo.gytv.service;

import java.util.ArrayList;
import java.util.List;

public class JRLocation {
	public static class POI{
		public String name        = "";
		public double longitude   = 0.0;
		public double latitude    = 0.0;
		public String addr        = "";
		public String tel         = "";
		public double dis         = 0.0;
	}
	
	public double longitude     =   0.0;
	public double latitude      =   0.0;
	public String addr 		    =   "";
	public String district      =   "";
	public List<POI> poi     = new ArrayList<JRLocation.POI>();
}
