/*
 * Runs each submitted Runnable asynchronously on one static pool of 15 threads shared by all
 * callers; extra tasks wait in the pool's queue.
 */
package cn.bw.information;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 将请求添加到固定大小的线程池中异步执行
 *
 */
public class GLRequestExecutor {
	private static final int THREAD_NUMBER = 15;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
	public static void doAsync(Runnable command){
		threadPool.execute(command);
	}

}
