/*
 * Android service that initializes the shared executor and the lazy image loader on start and
 * shuts the image loader down when destroyed. Bound clients receive a Binder whose getService
 * returns this instance.
 */
package com.teltezo.gytv.model;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.teltezo.comm.util.KExecutor;
import com.teltezo.comm.util.KLazyImageLoader;

public class GytvService extends Service {
    /**
     * Handed out by onBind; getService gives the bound client this service instance.
     */
    private IBinder mBinder = new Binder() {
        public GytvService getService() {
            return GytvService.this;
        }
    };

    /**
     * 绑定服务
     * @param intent
     * @return
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * 服务创建
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 服务销毁前调用
     */
    @Override
    public void onDestroy() {
        KLazyImageLoader.terminate();
        super.onDestroy();
    }

    /**
     * 服务开始，初始化执行器与图片加载器
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, before the default start handling.
        KExecutor.initialize();
        KLazyImageLoader.begin(this);
        return super.onStartCommand(intent, flags, startId);
    }
}
