/*
 * Serializable value for one slide, made of a url, a title and a tag, which can also hold a list
 * of slides; the String overload of setLanternSlides creates the list on first use and appends a
 * new slide to it.
 */
package com.teltezo.baselibs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 幻灯（轮播）项：图片地址、标题和点击时带回的对象；setLanternSlides 把一项加入 getLanternSlides 列表
 */
public class KLanternSlides implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 5184532861094386815L;

    private String url;
    private String name;
    /**
     * 点击时带回的数据，随 Fragment 参数序列化，需实现 Serializable
     */
    private Object tag;
    /**
     * Null until the first slide is added or a list is set, so getLanternSlides can return null.
     */
    private List<KLanternSlides> lanternSlides;

    public KLanternSlides() {
    }

    public KLanternSlides(String url, String name, Object tag) {
        this.url = url;
        this.name = name;
        this.tag = tag;
    }

    /**
     * 添加一个幻灯项
     */
    public void setLanternSlides(String url, String name, Object tag) {
        if (lanternSlides == null) {
            lanternSlides = new ArrayList<>();
        }
        lanternSlides.add(new KLanternSlides(url, name, tag));
    }

    public List<KLanternSlides> getLanternSlides() {
        return lanternSlides;
    }

    public void setLanternSlides(List<KLanternSlides> lanternSlides) {
        this.lanternSlides = lanternSlides;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
