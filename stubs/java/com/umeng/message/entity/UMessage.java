// Stand-in for Umeng push (com.umeng.message.entity.UMessage): a pushed message; custom holds
// the app's own payload.
package com.umeng.message.entity;

public class UMessage {
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String msg_id;
    /**
     * "notification" for a message shown in the status bar, "custom" for one handed to the app.
     */
    public String display_type = DISPLAY_TYPE_CUSTOM;
    public String custom;

    public UMessage() {
    }

    public UMessage(String msgId, String displayType, String custom) {
        this.msg_id = msgId;
        this.display_type = displayType;
        this.custom = custom;
    }
}
