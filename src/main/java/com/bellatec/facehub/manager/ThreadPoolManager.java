/*
 * Creates a single fixed pool of three threads on the first request and returns that same pool on
 * every later call.
 */
package com.bellatec.facehub.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pool for long-running work.
 */
public class ThreadPoolManager {
    private static ExecutorService longPool;

    public static synchronized ExecutorService getLongPool() {
        if (longPool == null) longPool = Executors.newFixedThreadPool(3);
        return longPool;
    }
}
