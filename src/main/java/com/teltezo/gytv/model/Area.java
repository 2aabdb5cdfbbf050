/*
 * Holds one region's display data: name, administrative code, display order, a default flag,
 * header and channel-logo images, and a list of extra objects. The copy constructor and copy()
 * duplicate every field except objects, so a copy starts with a null list. setObjects(Object)
 * appends one item and creates the list on first use, while setObjects(List) replaces the whole
 * list.
 */
package com.teltezo.gytv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区数据
 */
public class Area implements Serializable {

	private String area_name;// 城市/行政区名称
	private String area_code;// 行政区编码
	private int area_order;// 显示顺序
	private int area_default;// 为默认行政区(启动时自动选择的城市) (0否,1是)
	private String area_image; // 栏目头部图片
	private String area_chn_logo; // 电视台徽标图片
	private List<Object> objects; //扩展信息
	
	/**
	 * Reads the source through its getters, so a null area throws NullPointerException; the
	 * objects list is left null.
	 */
	public Area(Area area) {
		area_name = area.getArea_name();
		area_code = area.getArea_code();
		area_order = area.getArea_order();
		area_default = area.getArea_default();
		area_image = area.getArea_image();
		area_chn_logo = area.getArea_chn_logo();
	}

	public Area() {
	}
	
	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public int getArea_order() {
		return area_order;
	}

	public void setArea_order(int area_order) {
		this.area_order = area_order;
	}

	public int getArea_default() {
		return area_default;
	}

	public void setArea_default(int area_default) {
		this.area_default = area_default;
	}

	public String getArea_image() {
		return area_image;
	}

	public void setArea_image(String area_image) {
		this.area_image = area_image;
	}

	public String getArea_chn_logo() {
		return area_chn_logo;
	}

	public void setArea_chn_logo(String area_chn_logo) {
		this.area_chn_logo = area_chn_logo;
	}

	public List<Object> getObjects() {
		return objects;
	}

	public void setObjects(List<Object> objects) {
		this.objects = objects;
	}
	
	/**
	 * Appends rather than replaces; it creates an ArrayList only when none is set, otherwise it
	 * adds to whatever list was set through the other overload.
	 */
	public void setObjects(Object object) {
		if (objects == null) {
			objects = new ArrayList<Object>();
		}
		objects.add(object);
	}
	
	public Area copy() {
		return new Area(this);
	}
}
