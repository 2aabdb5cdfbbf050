// Stand-in for the old Umeng social SDK (com.umeng.socialize.exception.SocializeException).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    public SocializeException(String msg) {
        super(msg);
    }
}
