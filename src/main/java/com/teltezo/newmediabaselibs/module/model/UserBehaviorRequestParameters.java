/*
 * Request parameters for reporting one user action on a business object, identified by an int id
 * and a type string. The mod and act values go to the base class.
 */
package com.teltezo.newmediabaselibs.module.model;

public class UserBehaviorRequestParameters extends BaseRequestParameters {
    /** 业务类型 */
    private String busi_type;
    /** 业务ID */
    private int busi_id;
    /** 操作行为名称 */ 
    private String action;
    /** 备注 */ 
    private String comment;

    /**
     * Uses useri as the mod value.
     */
    public UserBehaviorRequestParameters(String act, int busi_id, String busi_type) {
        this("useri", act, busi_id, busi_type);
    }

    /**
     * Takes the id as text and parses it, throwing NumberFormatException when the text is not an
     * int.
     */
    public UserBehaviorRequestParameters(String act, String busi_id, String busi_type) {
        this("useri", act, Integer.parseInt(busi_id), busi_type);
    }

    /**
     * Leaves action and comment null; set them later through their chained setters.
     */
    public UserBehaviorRequestParameters(String mod, String act, int busi_id, String busi_type) {
        super(mod, act);
        this.busi_id = busi_id;
        this.busi_type = busi_type;
    }

    public UserBehaviorRequestParameters() {
    }

    public int getBusi_id() {
        return busi_id;
    }

    public void setBusi_id(int busi_id) {
        this.busi_id = busi_id;
    }

    public String getBusi_type() {
        return busi_type;
    }

    public void setBusi_type(String busi_type) {
        this.busi_type = busi_type;
    }

    public String getAction() {
        return action;
    }

    /**
     * Returns this for chaining. action is a field of its own, separate from the act passed to the
     * constructors.
     */
    public UserBehaviorRequestParameters setAction(String action) {
        this.action = action;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public UserBehaviorRequestParameters setComment(String comment) {
        this.comment = comment;
        return this;
    }

}
