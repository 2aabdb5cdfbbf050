/*
 * Runs background tasks on one shared cached thread pool, with a fresh thread per task as the
 * fallback. initialize must be called first; until then, and whenever the pool refuses a task or
 * throws, execute starts a new Thread instead, so a submitted command still gets run.
 */
package com.teltezo.comm.util;

import com.teltezo.comm.ULogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * KExecutor.java
 * 动态线程池，用于原则上需要并发的后台执行的异步方法调用。
 * 线程池不可用时，退回到开启独立线程执行。
 */
public class KExecutor implements RejectedExecutionHandler {

    private static KExecutor _instance = null;

    public static void initialize() {
        if (_instance == null) {
            _instance = new KExecutor();
        }
    }

    /**
     * Shuts the pool down but keeps the instance, so later execute calls are rejected by the pool
     * and take the new-thread path.
     */
    public static void release() {
        if (_instance != null) {
            _instance.mExecutor.shutdown();
        }
    }

    public static void execute(Runnable command) {
        if ((_instance == null)) {
            new Thread(command).start();    //直接开独立线程执行，作为退路
            return;
        }

        try {
            _instance.mExecutor.execute(command);
        } catch (Exception ex) {
            ULogger.i(ex);
            new Thread(command).start();        //有异常才走到这里
        }
    }

    /**
     * A cached pool reuses idle threads and creates new ones on demand.
     */
    private ExecutorService mExecutor = Executors.newCachedThreadPool();

    private KExecutor() {}

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        StringBuilder sb = new StringBuilder();
        sb.append("Executor rejectedExecution: task=").append(r.toString());
        sb.append(", isTerminating=").append(executor.isTerminating());
        sb.append(", isTerminated=").append(executor.isTerminated());
        sb.append(", isShutdown=").append(executor.isShutdown());

        ULogger.i(sb.toString());
    }

}
