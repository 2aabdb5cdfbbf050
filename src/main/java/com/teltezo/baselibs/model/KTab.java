/*
 * Serializable tab with a name and an attached object, which can also act as a container of tabs;
 * both setTabs overloads create the list on first use and append to it.
 */
package com.teltezo.baselibs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签：名称和所带的对象；作为集合时 setTabs 把一个标签加入 getTabs 列表
 */
public class KTab implements Serializable {

    private static final long serialVersionUID = -3375370476313213297L;

    private String name;
    /**
     * 标签对应的数据，随 Bundle 序列化，需实现 Serializable
     */
    private Object object;
    /**
     * Null until a tab is added or a list is passed in, so getTabs can return null.
     */
    private List<KTab> tabs;

    public KTab() {
    }

    /**
     * Stores the given list itself, so later setTabs calls append to the caller's list.
     */
    public KTab(List<KTab> tabs) {
        this.tabs = tabs;
    }

    public KTab(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    /**
     * 添加一个标签
     */
    public void setTabs(String name, Object object) {
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        tabs.add(new KTab(name, object));
    }

    public List<KTab> getTabs() {
        return tabs;
    }

    /**
     * 添加一个已有的标签
     */
    public void setTabs(KTab tab) {
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        tabs.add(tab);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
