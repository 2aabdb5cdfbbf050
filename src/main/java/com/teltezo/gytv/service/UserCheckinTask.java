/*
 * The address is not handed to the listener. It is read from GytvCenter's stored location when the
 * callback fires, after location updates have been stopped.
 */
package com.teltezo.gytv.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltezo.gytv.model.GytvCenter;

/**
 * 定位一次：收到位置后停止定位，把地址作为消息 0 发给 handler
 */
public class UserCheckinTask {

	public static void checkin(Context context, final Handler handler) {
		final JRBaiduLocation location = JRBaiduLocation.makeInstance(context);
		location.start(new JRBaiduLocation.OnLocListener() {
			@Override
			public void onLocationRecv(int flag) {
				// Callbacks without the FLAG_LOCATION bit are ignored, and location keeps running
				// until one has it.
				if ((flag & JRBaiduLocation.FLAG_LOCATION) != 0) {
					location.stop();
					JRLocation loc = GytvCenter.instance().getLocation();
					Message msg = handler.obtainMessage(0, loc.addr);
					handler.sendMessage(msg);
				}
			}
		});
	}
}
