package com.ixderex.mp3.qianqian.android.business;

/**
 * 任务监听
 * 
 * 
 */
public interface TaskListener {

	/**
	 * 进度回调,通常在进度的改变(增减)时触发
	 * 
	 * @param task
	 * @param progress
	 * @param total
	 */
	public void taskProgress(Task<?> task, long progress, long total);

	/**
	 * 取消回调
	 * 
	 * @param task
	 * @param obj
	 */
	public void taskCancelled(Task<?> task, Object obj);

	/**
	 * 执行中回调
	 * 
	 * @param task
	 * @param cache
	 */
	public void taskStarted(Task<?> task, boolean cache);

	/**
	 * 处理异常
	 * 
	 * @param exceptionCode
	 */
	public void handleError(int exceptionCode);

	/**
	 * 任务执行失败时触发
	 * 
	 * @param task
	 * @param exception
	 */
	public void taskFailed(Task<?> task, Throwable exception);

	/**
	 * 任务执行完成后触发
	 * 
	 * @param task
	 * @param obj
	 */
	public void taskCompleted(Task<?> task, Object obj);
	
}
