// Stand-in for FlycoTabLayout (com.flyco.tablayout.listener.OnTabSelectListener): told when the
// user clicks another tab (onTabSelect) or the current one again (onTabReselect).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
