// Stand-in for Baidu LocSDK 3.x (com.baidu.location.LocationClientOption): the options of a
// LocationClient; the scan span (ms, at least 1000 to repeat) sets how often it reports.
package com.baidu.location;

public class LocationClientOption {

    private String mProdName;
    private boolean mOpenGps;
    private String mAddrType;
    private int mScanSpan;
    private boolean mDisableCache;
    private int mPoiNumber;
    private boolean mPoiExtraInfo;

    public void setProdName(String prodName) {
        mProdName = prodName;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public int getScanSpan() {
        return mScanSpan;
    }

    public void disableCache(boolean disableCache) {
        mDisableCache = disableCache;
    }

    public void setPoiNumber(int poiNumber) {
        mPoiNumber = poiNumber;
    }

    public int getPoiNumber() {
        return mPoiNumber;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        mPoiExtraInfo = poiExtraInfo;
    }
}
