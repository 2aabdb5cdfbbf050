// Stand-in for the old Umeng social SDK (com.umeng.socialize.bean.SocializeEntity): the share
// service's descriptor, handed back with a share result.
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    public String getDescriptor() {
        return mDescriptor;
    }
}
