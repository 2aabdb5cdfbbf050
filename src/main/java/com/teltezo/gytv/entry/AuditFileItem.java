/*
 * Plain holder of four string fields, each null until assigned.
 */
package com.teltezo.gytv.entry;

public class AuditFileItem {
    public String audit_uname;
    public String title;
    public String state;
    public String audit_time;

}
