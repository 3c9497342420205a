/*
 * Shared background executor used for network verification. Idle threads, core threads included,
 * exit after 30 seconds, and up to 128 tasks wait in a bounded queue. When the queue is full and
 * all threads are busy, the oldest waiting task is discarded to make room. execute swallows any
 * exception, so callers get no signal if a task was dropped.
 */
package util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public final class ThreadPool {

    /**
     * 可用核心数
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * 核心线程数
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));

    /**
     * 最大线程数
     */
    private static final int maxPoolSize = cpuCount * 4 + 1;

    /**
     * 拒绝策略
     */
    private static final RejectedExecutionHandler rejectedHandler =
            new ThreadPoolExecutor.DiscardOldestPolicy();


    private static final ThreadFactory threadFactory = new ThreadFactory() {

        // Numbers threads from 1 for this one pool, so they are named "Thread # 1", "Thread # 2"
        // and so on.
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        /**
         * Constructs a new {@code Thread}
         */
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, String.format("Thread # %s", threadCounter.getAndIncrement()));
        }
    };

    /**
     * 任务队列
     */
    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<>(128);

    /**
     * 执行者
     */
    private static final Executor executor;

    static {
        // With 8 CPUs, core is max(2, min(7, 4)) = 4 and max is 33; with 2 CPUs, core is 2 and max
        // is 9. Threads beyond the core start only once the 128-slot queue is full.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS,
                workQueue, threadFactory, rejectedHandler);

        //核心线程也使用存活时间
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
    }

    /**
     * 执行任务对象
     *
     * @param r 任务
     */
    public static void execute(Runnable r) {
        try {
            // A task rejected by the discard policy or by a shut-down pool is never reported to
            // its submitter.
            executor.execute(r);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
