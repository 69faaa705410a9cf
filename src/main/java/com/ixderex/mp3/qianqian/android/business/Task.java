/*
 * Gives background work a listener, a cancel flag, a finished flag set around call(), and a
 * creation order. A task is queued, runs through call() which wraps get(), and may be cancelled at
 * any point. Cancelling only sets the flag and notifies the listener, so a running get() has to
 * check isCancel() itself.
 */
package com.ixderex.mp3.qianqian.android.business;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A cancellable unit of background work that reports to a TaskListener. A subclass does the work
 * in get() and says how it runs in run(), usually through call(). Tasks compare in the order they
 * were made, so a priority queue (MusicExecutor) runs them first in, first out.
 *
 * @param <T> the result of get()
 */
public abstract class Task<T> implements Runnable, Callable<T>, Comparable<Task<?>> {

	/**
	 * Shared by tasks of every type, so sequence numbers are unique and rise across the program.
	 */
	private static final AtomicLong sSequence = new AtomicLong();

	private final long mSequence = sSequence.getAndIncrement();

	protected TaskListener listener;

	/** Set by cancelTask(); the work checks it and stops. */
	protected volatile boolean m_isCanceled = false;

	private volatile boolean mFinished = false;

	public Task(TaskListener listener) {
		this.listener = listener;
	}

	/** Does the work. */
	public abstract T get() throws Exception;

	/** Runs get(); the task counts as running until it returns. */
	@Override
	public T call() throws Exception {
		mFinished = false;
		try {
			return get();
		} finally {
			mFinished = true;
		}
	}

	/** Asks the work to stop and tells the listener. */
	public void cancelTask() {
		m_isCanceled = true;
		TaskListener l = listener;
		if (l != null) {
			l.taskCancelled(this, null);
		}
	}

	public boolean isCancel() {
		return m_isCanceled;
	}

	/** True from creation until the task is cancelled or its call() has returned. */
	public boolean isRunning() {
		return !m_isCanceled && !mFinished;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public int compareTo(Task<?> another) {
		// Compares rather than subtracts, so a large long difference cannot produce the wrong
		// sign. The earlier task is smaller: sequences 3 and 8 give -1.
		return mSequence < another.mSequence ? -1 : (mSequence == another.mSequence ? 0 : 1);
	}
}
