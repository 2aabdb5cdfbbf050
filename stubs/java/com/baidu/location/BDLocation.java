// Stand-in for Baidu LocSDK 3.x (com.baidu.location.BDLocation): a position with its address,
// district and, when there are any, the nearby POIs as Baidu's JSON ({"p":[{name,x,y,addr,tel,dis}]}).
package com.baidu.location;

public class BDLocation {

    private double mLatitude;
    private double mLongitude;
    private String mAddrStr;
    private String mDistrict;
    private String mPoi;

    public BDLocation(double latitude, double longitude, String addrStr, String district, String poi) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
        mDistrict = district;
        mPoi = poi;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public boolean hasPoi() {
        return mPoi != null;
    }

    public String getPoi() {
        return mPoi;
    }
}
