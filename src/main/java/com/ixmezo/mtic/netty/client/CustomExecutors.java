/*
 * Shares one cached thread pool that runs the client's reconnect attempts.
 */
package com.ixmezo.mtic.netty.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义线程池
 */
public interface CustomExecutors {

    ExecutorService cachePool = Executors.newCachedThreadPool();

}
