/*
 * Mutable holder for a teacher contact entry, with five String fields, each with a getter and
 * setter.
 */
package com.peltatix.babyonline.bean;

public class TeacherContact {

    private String te_name;
    private String te_phone;
    private String te_img;
    private String tid;
    /**
     * Stored as a String, so any arithmetic or comparison needs parsing, and a null or non-numeric
     * value would fail.
     */
    private String count;

    public String getTe_name() {
        return te_name;
    }

    public void setTe_name(String te_name) {
        this.te_name = te_name;
    }

    public String getTe_phone() {
        return te_phone;
    }

    public void setTe_phone(String te_phone) {
        this.te_phone = te_phone;
    }

    public String getTe_img() {
        return te_img;
    }

    public void setTe_img(String te_img) {
        this.te_img = te_img;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
