/*
 * Mutable data holder for a comment entry, with a no-argument constructor and a setter and getter
 * for each of its nine String fields. Nothing is validated or converted, so unset fields read
 * null, and fields such as user_type and comment_type that look like codes must be compared as
 * strings.
 */
package com.peltatix.babyonline.bean;

public class EducationFeelBack {

    /**
     * Kept as the raw string as given. No date parsing happens here.
     */
    private String comment_time;
    private String user_type;
    private String user_id;
    /**
     * Each id field is a String, so compare ids with equals.
     */
    private String cm_id;
    private String comment_type;
    private String user_name;
    private String rid;
    private String content;
    /**
     * This holder uses user_header for the commenter's image, while WonderfullFellBack uses
     * user_img.
     */
    private String user_header;

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCm_id(String cm_id) {
        this.cm_id = cm_id;
    }

    public void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUser_header(String user_header) {
        this.user_header = user_header;
    }

    public String getComment_time() {
        return comment_time;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCm_id() {
        return cm_id;
    }

    public String getComment_type() {
        return comment_type;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getRid() {
        return rid;
    }

    public String getContent() {
        return content;
    }

    public String getUser_header() {
        return user_header;
    }
}
