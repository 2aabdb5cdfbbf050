/*
 * Plain holder for one spinner entry with an id, a display name and a url.
 */
package com.teltezo.baselibs.model;

/**
 * Toolbar 下拉框的一项
 */
public class KToolBarSpinnerItem {

    private int id;
    private String name;
    private String url;

    public KToolBarSpinnerItem(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Returning the name makes string conversion, such as an adapter calling toString, show
        // the entry's name.
        return name;
    }
}
