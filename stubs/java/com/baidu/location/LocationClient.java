// Stand-in for Baidu LocSDK 3.x (com.baidu.location.LocationClient): there is no Baidu service,
// so the position comes from the system property stub.location, "lat,lng,address,district"
// (default 0,0 with empty address, which the app takes as unknown). Once started it reports to
// its listeners on the main thread, again every scan span, and on each request; a POI request
// answers with the position itself as the one POI.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String PROPERTY = "stub.location";
    private static final String DEFAULT_LOCATION = "0,0,,";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            deliverLocation();
            if (mStarted && mOption.getScanSpan() >= 1000) {
                mHandler.postDelayed(this, mOption.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mScan);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The stub only ever answers 0, or 1 when not started, and never refuses a request for coming
     * too often as the SDK can.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverLocation();
            }
        });
        return 0;
    }

    public int requestPoi() {
        if (!mStarted) {
            return 1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = readLocation(true);
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceivePoi(location);
                }
            }
        });
        return 0;
    }

    private void deliverLocation() {
        if (!mStarted) {
            return;
        }
        BDLocation location = readLocation(false);
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation readLocation(boolean withPoi) {
        String value = System.getProperty(PROPERTY, DEFAULT_LOCATION);
        String[] parts = value.split(",", 4);
        double latitude = parseDouble(parts, 0);
        double longitude = parseDouble(parts, 1);
        String address = parts.length > 2 ? parts[2] : "";
        String district = parts.length > 3 ? parts[3] : "";
        String poi = null;
        if (withPoi && mOption.getPoiNumber() > 0 && address.length() > 0) {
            try {
                JSONObject o = new JSONObject();
                o.put("name", address);
                o.put("x", longitude);
                o.put("y", latitude);
                o.put("addr", address);
                o.put("tel", "");
                o.put("dis", 0);
                poi = new JSONObject().put("p", new JSONArray().put(o)).toString();
            } catch (JSONException e) {
                poi = null;
            }
        }
        return new BDLocation(latitude, longitude, address, district, poi);
    }

    private static double parseDouble(String[] parts, int index) {
        if (parts.length <= index) {
            return 0;
        }
        try {
            return Double.parseDouble(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
