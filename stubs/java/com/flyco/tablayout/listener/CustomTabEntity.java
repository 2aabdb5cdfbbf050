// Stand-in for FlycoTabLayout (modified fork, com.flyco.tablayout.listener.CustomTabEntity): a
// tab's title, icons (0 for none) and the object it stands for.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();

    Object getObject();
}
