package com.peltatix.babyonline.bean;

/**
 * Entry of the home page grid: lid picks the screen, sort (1-6) the panel it is shown in.
 */
public class MainItem {
    /**
     * Both ints default to 0 when absent, which is outside the 1-6 range of sort.
     */
    private int lid;
    private String name;
    private String img;
    private int sort;

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
