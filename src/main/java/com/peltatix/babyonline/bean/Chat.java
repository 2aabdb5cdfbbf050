/*
 * Mutable holder for one chat entry: two header strings, the message content and an int type that
 * reads 0 when it was never set.
 */
package com.peltatix.babyonline.bean;

public class Chat {

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTe_header() {
        return te_header;
    }

    public void setTe_header(String te_header) {
        this.te_header = te_header;
    }

    /**
     * Fields are declared after some accessors. Declaration order has no effect on how they
     * behave.
     */
    private String te_header;
    private String content;
    private String user_header;
    private int type;

    public String getUser_header() {
        return user_header;
    }

    public void setUser_header(String user_header) {
        this.user_header = user_header;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
