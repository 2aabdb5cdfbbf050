// Stand-in for Baidu LocSDK 3.x (com.baidu.location.BDLocationListener): receives what
// LocationClient finds.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
