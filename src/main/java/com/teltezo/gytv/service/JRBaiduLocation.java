/*
 * A singleton wrapper over the Baidu LocationClient writes fixes and nearby points of interest
 * into the shared JRLocation from GytvCenter. start sets the callback, clears mFlag, and
 * configures and starts the client. requestLocation and requestPoi each clear their bit and ask
 * the started client; the inner listener sets that bit when data arrives and passes the whole mask
 * to the callback. stop drops the callback, so later results reach no one.
 */
package com.teltezo.gytv.service;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.teltezo.comm.ULogger;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.service.JRLocation.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JRBaiduLocation {
	/*
	 *包含全部位置信息：
	 *	位置信息：FLAG_LOCATION
	 *	POI（兴趣点）信息：FLAG_POI
	 */
	public static final int FLAG_LOCATION			= 0x00000001;
	/**
	 * The two flags are separate bits, so a mask of 0x11 means both a fix and POIs have arrived
	 * since start.
	 */
	public static final int FLAG_POI			    = 0x00000010;
	public static interface OnLocListener{
		/*
		*flag是上面包含的各项位置信息的标志的组合
		*/
		public void onLocationRecv(int flag);
	}
	public LocationClient mLocClient = null;
	public BDLocationListener myListener = new JRBDLocationListener();
	private static JRBaiduLocation _instance = null;
	private int mFlag    					= 0;		//当前命令的标志和请求到的位置信息。
	private OnLocListener mListener  		= null;
	/*
	 *获取一个JRBaiduLocation的实例
	 */
	public static JRBaiduLocation makeInstance(Context cxt){
		if(null == _instance){
			_instance = new JRBaiduLocation();
			// create runs once and gives LocationClient the application context rather than the
			// caller's context.
			_instance.create(cxt);
		}
		return _instance;
	}
	private JRBaiduLocation(){}
	private void create(Context cxt){
		mLocClient = new LocationClient(cxt.getApplicationContext());
		mLocClient.registerLocationListener(myListener);
	}
	/*
	 * 开始定位
	 */
	public void start(OnLocListener listener){
		mListener = listener;
		mFlag = 0;
		// Options are set only when the client is not yet running, so calling start again while it
		// runs only swaps the listener and resets the mask.
		if ((mLocClient != null) && !mLocClient.isStarted()){
			setOption();
			mLocClient.start();
		}
	}
	/*
	 * 结束定位
	 */
	public void stop(){
		mListener = null;
		if ((mLocClient != null) && mLocClient.isStarted()){
			mLocClient.stop();
		}
	}
	private void setOption(){
		LocationClientOption option = new LocationClientOption();
		option.setProdName("劲听");
		option.setOpenGps(true);//可选，默认false，设置是否使用gps
		option.setAddrType("all");//可选，默认返回地址信息
		//可选，设置发起定位请求的间隔，int 单位ms
		option.setScanSpan(1000*10);
		option.disableCache(false);//禁用启用缓存定位数据
		option.setPoiNumber(5);	//最多返回POI个数
		option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息
		mLocClient.setLocOption(option); 
	}
	/*
	 * 请求当前位置。
	 */
	public void requestLocation(){
		ULogger.i("requestLocation");
		mFlag &= ~FLAG_LOCATION;
		if(mLocClient!=null && mLocClient.isStarted()){
			mLocClient.requestLocation();
		}else{
			ULogger.i("LocSDK3: locClient is null or not started");
		}
	}
	/*
	 * 请求兴趣点信息，附近的地标，大厦信息等。结果在onReceivePoi方法中返回。
	 */
	public void requestPoi(){
		ULogger.i("requestPoi");
		mFlag &= ~FLAG_POI;
		if(mLocClient!=null && mLocClient.isStarted()){
			mLocClient.requestPoi();
		}else{
			ULogger.i("LocSDK3: locClient is null or not started");
		}
	}
	/**
	 * Reads the "p" array, taking y as latitude and x as longitude, and sorts it nearest first. On
	 * any parse error it logs and returns the points read so far, unsorted.
	 */
	private List<POI> parsePOI(String poistr){
		ArrayList<POI> oo = new ArrayList<POI>();
		try{
			JSONArray jsonPOIs = (new JSONObject(poistr)).getJSONArray("p");
			for(int i=0; i<jsonPOIs.length(); i++){
				JSONObject jsonPOI = jsonPOIs.getJSONObject(i);
				POI o = new POI();
				o.name = jsonPOI.getString("name");
				o.latitude = jsonPOI.getDouble("y");
				o.longitude = jsonPOI.getDouble("x");
				o.addr = jsonPOI.getString("addr");
				o.tel = jsonPOI.getString("tel");
				o.dis = jsonPOI.getDouble("dis");
				oo.add(o);
			}
			
			//按距离从近到远排序
			for(int i=0; i<oo.size(); i++){
				for(int j=i; j<oo.size(); j++){
					if(oo.get(i).dis > oo.get(j).dis){
						Collections.swap(oo, i, j);
					}
				}
			}
		}catch(Exception e){
			ULogger.e(e);
		}
		return oo;
	}
	public class JRBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
			ULogger.i("JRBDLocationListener.onReceiveLocation()");
			if (location != null){
                JRLocation oo = GytvCenter.instance().getLocation();
                oo.addr = KUtil.tweakString(location.getAddrStr());
                oo.district = KUtil.tweakString(location.getDistrict());
                oo.latitude = location.getLatitude();
                // Any value below 0.01, negative ones included, is stored as 0.0.
                if(oo.latitude < 0.01){
                	oo.latitude = 0.0;
                }
                oo.longitude = location.getLongitude();
                if(oo.longitude < 0.01){
                	oo.longitude = 0.0;
                }
                mFlag |= JRBaiduLocation.FLAG_LOCATION;
			}
			// The callback runs even for a null location, with the location bit still clear.
			if(mListener != null){
				mListener.onLocationRecv(mFlag);
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation){
			ULogger.i("JRBDLocationListener.onReceivePoi()");
			if (poiLocation != null && poiLocation.hasPoi()) {
				ULogger.i("poi="+poiLocation.getPoi());
				JRLocation oo = GytvCenter.instance().getLocation();
				oo.poi = parsePOI(poiLocation.getPoi());
				mFlag |= JRBaiduLocation.FLAG_POI;
			}
			if(mListener != null){
				mListener.onLocationRecv(mFlag);
			}
		}
	}
	
}
