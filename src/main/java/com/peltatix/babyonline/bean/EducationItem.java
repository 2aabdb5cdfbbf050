/*
 * Data holder for one education resource: id, title, image, content and time, all Strings with
 * plain getters and setters and no checks.
 */
package com.peltatix.babyonline.bean;

/**
 * Education resource; rid opens its detail page.
 */
public class EducationItem {
    /**
     * Every field is null until its setter runs.
     */
    private String rid;
    private String re_title;
    private String re_img;
    private String re_content;
    /**
     * re_time is stored as the String it was given; nothing here parses it.
     */
    private String re_time;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRe_title() {
        return re_title;
    }

    public void setRe_title(String re_title) {
        this.re_title = re_title;
    }

    public String getRe_img() {
        return re_img;
    }

    public void setRe_img(String re_img) {
        this.re_img = re_img;
    }

    public String getRe_content() {
        return re_content;
    }

    public void setRe_content(String re_content) {
        this.re_content = re_content;
    }

    public String getRe_time() {
        return re_time;
    }

    public void setRe_time(String re_time) {
        this.re_time = re_time;
    }
}
