/*
 * Mutable data holder with a no-argument constructor and a getter and setter for every field.
 * Every value is a String except status, which is an int and so reads 0 if never set, while any
 * unset string reads null.
 */
package com.peltatix.babyonline.bean;

public class Camera {

    /**
     * Identifiers are kept as strings, so compare them with equals rather than ==.
     */
    private String classes_id;
    private String co_url;
    private String school_id;
    private String co_id;
    private String co_img;
    private String co_name;
    /**
     * Both time fields are raw strings. Nothing here parses or checks their format.
     */
    private String con_time;
    private String end_time;
    /**
     * This is the only primitive field, so a missing value cannot be told apart from a real 0.
     */
    private int status;

    public void setClasses_id(String classes_id) {
        this.classes_id = classes_id;
    }

    public void setCo_url(String co_url) {
        this.co_url = co_url;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }


    public void setCo_id(String co_id) {
        this.co_id = co_id;
    }

    public void setCo_img(String co_img) {
        this.co_img = co_img;
    }

    public String getCo_name() {
        return co_name;
    }

    public void setCo_name(String co_name) {
        this.co_name = co_name;
    }

    public String getClasses_id() {
        return classes_id;
    }

    public String getCo_url() {
        return co_url;
    }

    public String getSchool_id() {
        return school_id;
    }


    public String getCo_id() {
        return co_id;
    }

    public String getCo_img() {
        return co_img;
    }

    public String getCon_time() {
        return con_time;
    }

    public void setCon_time(String con_time) {
        this.con_time = con_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
