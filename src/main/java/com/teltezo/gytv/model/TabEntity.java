/*
 * Backs one tab of the flyco tab layout. The layout reads the title and the two icon ints through
 * the CustomTabEntity getters.
 */
package com.teltezo.gytv.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 底部/顶部标签：标题、选中和未选中的图标，object 为标签对应的页面或栏目
 */
public class TabEntity implements CustomTabEntity {

	private String title;
	private int selectedIcon;
	private int unSelectedIcon;
	private Object object;

	public TabEntity(String title, int selectedIcon, int unSelectedIcon, Object object) {
		this.title = title;
		this.selectedIcon = selectedIcon;
		this.unSelectedIcon = unSelectedIcon;
		this.object = object;
	}

	@Override
	public String getTabTitle() {
		return title;
	}

	@Override
	public int getTabSelectedIcon() {
		return selectedIcon;
	}

	@Override
	public int getTabUnselectedIcon() {
		return unSelectedIcon;
	}

	/**
	 * The object is returned as given to the constructor, possibly null. Callers cast it to the
	 * page or column type they stored.
	 */
	@Override
	public Object getObject() {
		return object;
	}
}
