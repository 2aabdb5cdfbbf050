/*
 * Plain data holder for one activity entry: five String fields, each with a getter and setter that
 * store and return the value unchanged, with no checks or conversion.
 */
package com.peltatix.babyonline.bean;

/**
 * Kindergarten activity (dynamic) shown in the activity list.
 */
public class Activice {
    /**
     * Every field starts null and stays so until its setter runs, so code showing these values
     * must handle null.
     */
    private String act_id;
    private String title;
    private String act_img;
    /**
     * Kept as the raw String it was set with; nothing here parses or formats it.
     */
    private String act_time;
    private String act_content;

    public String getAct_id() {
        return act_id;
    }

    public void setAct_id(String act_id) {
        this.act_id = act_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAct_img() {
        return act_img;
    }

    public void setAct_img(String act_img) {
        this.act_img = act_img;
    }

    public String getAct_time() {
        return act_time;
    }

    public void setAct_time(String act_time) {
        this.act_time = act_time;
    }

    public String getAct_content() {
        return act_content;
    }

    public void setAct_content(String act_content) {
        this.act_content = act_content;
    }
}
