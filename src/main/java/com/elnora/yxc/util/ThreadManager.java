/*
 * Holds one eagerly created ThreadManager, which lazily builds a single fixed pool of three
 * threads and returns that same pool on every call.
 */
package com.elnora.yxc.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private ExecutorService mShortPool;

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * 执行短任务（如上传）的线程池
     */
    public synchronized ExecutorService createShortPool() {
        if (mShortPool == null) {
            mShortPool = Executors.newFixedThreadPool(3);
        }
        return mShortPool;
    }
}
