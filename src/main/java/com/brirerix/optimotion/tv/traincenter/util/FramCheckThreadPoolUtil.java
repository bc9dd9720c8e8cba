/*
 * Lazily builds one static fixed thread pool sized to the processor count plus one, e.g. 5 threads
 * on 4 cores, and returns that same pool afterwards.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FramCheckThreadPoolUtil {
    private static ExecutorService pool;
    public static ExecutorService getPool(){
        if (pool==null){
            pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
        }
        return pool;
    }
}
