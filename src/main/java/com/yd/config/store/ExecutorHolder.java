/*
 * Holds one fixed pool of four threads, shared by all callers of getInstance; HttpRequester
 * submits each request to it.
 */
package com.yd.config.store;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads for network and report work.
 */
public class ExecutorHolder {
    private static ExecutorHolder instance;
    /**
     * Extra tasks wait in the queue while all four threads are busy.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static ExecutorHolder getInstance() {
        if (instance == null) {
            synchronized (ExecutorHolder.class) {
                instance = new ExecutorHolder();
            }
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
