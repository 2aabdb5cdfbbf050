/*
 * Data holder for one post: its text, media, author, counts and the viewer's own like and collect
 * flags. The counts zan and pl_num are Strings while is_zan and is_collect are ints, so the two
 * kinds are read and changed in different ways.
 */
package com.peltatix.babyonline.bean;

/**
 * Wonderful-moment or activity-review post. wm_img holds the picture paths, or the video path first
 * when file_type is "mp4"; fm_img is the video cover.
 */
public class Review {
    private String wm_id;
    private String title;
    private String content;
    /**
     * The array is stored and returned as the same reference, so writing into the array obtained
     * from getWm_img changes this bean; it is null until set.
     */
    private String[] wm_img;
    private String fm_img;
    private String file_type;
    private String wm_time;
    private String user_name;
    private String user_header;
    /**
     * Held as a String, so changing a displayed count means parsing it, adjusting it and setting
     * it back.
     */
    private String zan;
    private String pl_num;
    /**
     * These int flags default to 0 until set; nothing here limits them to 0 or 1.
     */
    private int is_zan;
    private int is_collect;

    public String getWm_id() {
        return wm_id;
    }

    public void setWm_id(String wm_id) {
        this.wm_id = wm_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getWm_img() {
        return wm_img;
    }

    public void setWm_img(String[] wm_img) {
        this.wm_img = wm_img;
    }

    public String getFm_img() {
        return fm_img;
    }

    public void setFm_img(String fm_img) {
        this.fm_img = fm_img;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getWm_time() {
        return wm_time;
    }

    public void setWm_time(String wm_time) {
        this.wm_time = wm_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_header() {
        return user_header;
    }

    public void setUser_header(String user_header) {
        this.user_header = user_header;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getPl_num() {
        return pl_num;
    }

    public void setPl_num(String pl_num) {
        this.pl_num = pl_num;
    }

    public int getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(int is_zan) {
        this.is_zan = is_zan;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }
}
