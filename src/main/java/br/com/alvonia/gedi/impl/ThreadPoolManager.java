/*
 * Runs background tasks on one shared thread pool that is created once when the class loads, with
 * 20 threads per available processor; executeTask hands off a task without waiting for it.
 */
package br.com.alvonia.gedi.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static final ThreadPoolManager manager = new ThreadPoolManager();
    private ExecutorService service;

    private ThreadPoolManager() {
        service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 20);
    }

    public static ThreadPoolManager getInstance(){
        return manager;
    }

    public void executeTask(Runnable runnable){
        service.execute(runnable);
    }

}
