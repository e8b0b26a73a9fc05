/*
 * Holds one shared executor for background work across the app.
 */
package com.dorritro.android.player.support.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Because the work queue is unbounded, tasks beyond the four core threads wait in the queue and
 * the pool never grows toward eight threads.
 */
public class ThreadPoolUtil {
    /**
     * 默认线程池空闲时间
     */
    private static final int THREAD_POOL_KEEPALIVE_TIME = 25;
    /**
     * 公共线程池
     */

   public static final ThreadPoolExecutor MAIN_THREAD_POOL = new ThreadPoolExecutor(
           // 默认核心线程数
           4,
            // 默认最大线程数
           8,
            // 超时时间设置,超时数量后, 回收线程
          THREAD_POOL_KEEPALIVE_TIME,
            // 设置线程池等待超时的时间单位
          TimeUnit.SECONDS,
          // 工作队列
          new LinkedBlockingQueue<Runnable>());
}
