/*
 * Data holder for one comment: who wrote it (id, type, name, head image), its text, time and type,
 * and two further ids linking it to other records. Every field is a String with a plain getter and
 * setter; nothing is checked or converted.
 */
package com.peltatix.babyonline.bean;

/**
 * Comment record on a camera, same fields as WonderfullFellBack.
 */
public class CameraFeelback {
    /**
     * Every field starts null and stays so until its setter runs, so callers displaying these
     * values must handle null.
     */
    private String cm_id;
    private String rid;
    private String user_id;
    /**
     * user_type and comment_type are codes held as Strings, so comparing them needs equals rather
     * than ==.
     */
    private String user_type;
    private String user_name;
    private String user_img;
    private String content;
    /**
     * comment_time is stored exactly as given and never parsed into a date here.
     */
    private String comment_time;
    private String comment_type;

    public String getCm_id() {
        return cm_id;
    }

    public void setCm_id(String cm_id) {
        this.cm_id = cm_id;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public String getComment_type() {
        return comment_type;
    }

    public void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }
}
