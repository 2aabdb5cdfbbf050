/*
 * Plain holder for audit figures: an int audit_right and two long counts, read and written through
 * getters and setters.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：审核
 */

public class Audit {
    private int audit_right;
    /**
     * The counts are long, so values beyond the int range fit. A count that is never set reads as
     * 0.
     */
    private long need_audit_count;
    private long new_doc_count;

    public int getAudit_right() {
        return audit_right;
    }

    public void setAudit_right(int audit_right) {
        this.audit_right = audit_right;
    }

    public long getNeed_audit_count() {
        return need_audit_count;
    }

    public void setNeed_audit_count(long need_audit_count) {
        this.need_audit_count = need_audit_count;
    }

    public long getNew_doc_count() {
        return new_doc_count;
    }

    public void setNew_doc_count(long new_doc_count) {
        this.new_doc_count = new_doc_count;
    }
}
