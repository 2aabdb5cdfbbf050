// Stand-in for the old Umeng social SDK (com.umeng.socialize.controller.UMServiceFactory): one
// share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> sServices = new HashMap<>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = sServices.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            sServices.put(descriptor, service);
        }
        return service;
    }
}
