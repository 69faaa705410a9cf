/*
 * Runs submitted tasks one at a time on a single pool thread; while it is busy, later tasks wait
 * in a priority queue and are taken in their natural order, not by arrival.
 */
package com.ixderex.mp3.qianqian.android.business;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class  MusicExecutor {
	private static final int KEEP_ALIVE = 10;
	private static final int MAX_POOL_SIZE = 1;
	private static final int CORE_POOL_SIZE = 1;
	/**
	 * Unbounded, so execute never rejects for lack of space; tasks that have to wait here must be
	 * Comparable.
	 */
	private PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>();
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
			MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, queue);

	public BlockingQueue getQueue() {
		return executor.getQueue();
	}

	public void submit(Task runnable) {
		executor.execute(runnable);
	}

	public long getCompletedTaskCount() {
		return executor.getCompletedTaskCount();
	}

	public long getTaskCount() {
		return executor.getTaskCount();
	}

	public boolean isShutdown() {
		return executor.isShutdown();
	}

	public void shutdown() {
		executor.shutdown();
	}

	/**
	 * Only drops a task still waiting in the queue; one that is already running is unaffected.
	 */
	public void remove(Runnable runnable) {
		executor.remove(runnable);
	}
	
	public void purge(){
		executor.purge();
	}
}
