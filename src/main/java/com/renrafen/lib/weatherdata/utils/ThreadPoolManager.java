/*
 * Runs the library's tasks on one shared cached thread pool, which starts threads as needed and
 * reuses idle ones.
 */
package com.renrafen.lib.weatherdata.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's background threads.
 */
public class ThreadPoolManager {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runThread(Runnable runnable) {
        POOL.execute(runnable);
    }
}
