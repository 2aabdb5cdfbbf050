/*
 * Lazy singleton around a fixed pool of five threads. getAsyncPool is synchronized, so concurrent
 * first calls still create only one pool. addTask only queues work, and tasks beyond five wait for
 * a free thread.
 */
package com.teltezo.gytv.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局后台线程池：网络请求等耗时任务在这里执行，结果由任务自己发回主线程
 */
public class ExAsyncPool {
    private static final int POOL_SIZE = 5;
    private static ExAsyncPool asyncPool;
    private ExecutorService executor;

    private ExAsyncPool() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public static synchronized ExAsyncPool getAsyncPool() {
        if (asyncPool == null) {
            asyncPool = new ExAsyncPool();
        }
        return asyncPool;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
