/*
 * Runs background jobs on a thread pool with 2 core threads, at most 8 threads and a 10-slot
 * queue, driving every step through one Handler. addJob and stop only post messages, and the
 * Handler's thread does the work. runThread wraps each Job in a Task, may schedule a delayed
 * timeout message for it, evicts a waiting cancelable task when the queue is full, and tracks
 * every task by weak reference in mThreads. A timeout message calls Task.stop, which interrupts
 * the worker, removes the task from the pool and calls the job's onTimeOut. doShutdown stops every
 * tracked task and shuts the pool down.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobManager {
    private static final String TAG = "JobManager";
    /**
     * Delay in milliseconds before stop is retried through another timeout message when the
     * interrupt flag no longer reads as set.
     */
    private static final int INTERUPT_TIME = 1000;
    
    private final int MAX_THREAD_COUNT = 8;
    private final int MAX_BLOCKING_COUNT = 10;
    private final ArrayBlockingQueue<Runnable> mBlockingQueue = new ArrayBlockingQueue<Runnable>(MAX_BLOCKING_COUNT);
    private CopyOnWriteArrayList<WeakReference<Task>> mThreads = new CopyOnWriteArrayList<WeakReference<Task>>();

    /**
     * With 2 threads busy, new tasks wait in the 10-slot queue; once it is full, extra threads are
     * started up to 8, and after that the handler below rejects the task. That rejection also
     * happens after shutdownNow.
     */
    private ThreadPoolExecutor mPool = new ThreadPoolExecutor(2, MAX_THREAD_COUNT,
            3, TimeUnit.SECONDS, mBlockingQueue, new RejectedExecutionHandler(){
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    executor.remove(r);
                    ((Task) r).stop();
                }});

    private static JobManager instance;
    
    /**
     * MSG_NEW_TASK carries a Job, MSG_SHUT_DOWN carries nothing, and MSG_CONNECTION_TIMEOUT
     * carries the Task to stop.
     */
    private final int MSG_NEW_TASK = 1;
    private final int MSG_SHUT_DOWN = 2;
    public final int MSG_CONNECTION_TIMEOUT = 3;
    
    private Handler mHandler;
    
    abstract class Task implements Runnable {
        private boolean mCancelable = true;
        
        public boolean isCancelable() {
            return mCancelable;
        }
        
        public void setCancelable(boolean cancelable) {
            mCancelable = cancelable;
        }
        
        public abstract void stop();
    }

    public JobManager(){
        // The no-argument Handler binds to the Looper of the constructing thread, so the first
        // getInstance call must come from a thread that has one.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case MSG_NEW_TASK:{
                        Job job = (Job)msg.obj;
                        JobManager.this.runThread(job);
                        break;
                    }
                    case MSG_SHUT_DOWN:
                        JobManager.this.doShutdown();
                        break;
                    case MSG_CONNECTION_TIMEOUT: {
                        Task task = (Task)msg.obj;
                        if (task != null) {
                            task.stop();
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Runs on the Handler's thread, so submissions and shutdowns are handled one at a time, in the
     * order they were posted.
     */
    private void runThread(Job job) {
        if(job == null) return;

        final Job j = job;
        Task task = new Task() {
            private volatile Thread mThread;

            @Override
            public void run() {
                // Recorded so that stop, called from the Handler's thread, can interrupt the
                // worker that is running this task.
                mThread = Thread.currentThread();
                try {
                    if (!j.isCanceled()) {
                        j.run();
                    }
                } finally {
                    // Cancels any pending timeout for this task once the job returns or throws, so
                    // a finished job is never reported as timed out.
                    mHandler.removeMessages(MSG_CONNECTION_TIMEOUT, this);
                }
            }

            
            @Override
            public void stop() {
                if (mThread != null) {
                    mThread.interrupt();
                }
                // interrupt normally leaves the flag set. If it already reads false, for example
                // because the job caught InterruptedException, which clears the flag, stop is
                // scheduled to run again after INTERUPT_TIME ms.
                if(mThread != null && !mThread.isInterrupted()){
                    Message msg = mHandler.obtainMessage(MSG_CONNECTION_TIMEOUT,this);
                    mHandler.sendMessageDelayed(msg, INTERUPT_TIME);
                }
                
                mPool.remove(this);
                j.onTimeOut();
            }
            
            @Override
            protected void finalize() throws Throwable {
                // Iterating a CopyOnWriteArrayList uses a snapshot, so removing cleared references
                // inside the loop is allowed.
                for (WeakReference<Task> ref : mThreads) {
                    if (ref.get() == null) {
                        mThreads.remove(ref);
                    }
                }
                super.finalize();
            }
        };
        
        task.setCancelable(job.isCancelable());
        // The timeout is posted before the task is queued, so getMaxTime counts time spent waiting
        // in the queue as well as running time.
        if (job.getStopByOutTime()) {
            Message msg = mHandler.obtainMessage(MSG_CONNECTION_TIMEOUT, task);
            mHandler.sendMessageDelayed(msg, job.getMaxTime());
        }
        
        Log.d(TAG, "runThread mBlockingQueue.remainingCapacity() : " + mBlockingQueue.remainingCapacity());
        // Here mPool.remove returns true only if the task was still waiting in the queue, so stop
        // and onTimeOut are called only for a task that was really taken out.
        if (mBlockingQueue != null && mBlockingQueue.remainingCapacity() <= 0) {
            Task oldTask = getOldThread();
            if (oldTask != null && mPool.remove(oldTask)) {
                oldTask.stop();
            }
        }

        // Held weakly, so a finished task can be collected and its reference later pruned in
        // finalize.
        mThreads.add(new WeakReference(task));
        mPool.execute(task);
    }
    
    /**
     * Walks the list in insertion order and returns the first live cancelable task still waiting
     * in the queue. If none matches, the result is whatever the last entry holds, which may be
     * null or a task that is not waiting.
     */
    private Task getOldThread() {
        Task task = null;
        for (WeakReference<Task> ref: mThreads) {
            task = ref.get();
            if (task != null && task.isCancelable() && mBlockingQueue.contains(task)) {
                break;
            }
        }
        
        return task;
    }
    
    /**
     * Each live task is stopped, which interrupts it and calls onTimeOut. shutdownNow then
     * interrupts the workers and empties the queue, and any later addJob reaches the rejection
     * handler.
     */
    private void doShutdown(){
        mPool.purge();

        for (WeakReference<Task> ref: mThreads) {
            Task task = ref.get();
            if (task != null) {
                task.stop();
                mPool.remove(task);
            }
        }
        
        mThreads.clear();
        
        mPool.shutdownNow();
    }
    
    
    /**
     * Get JobManager object.
     */
    public static JobManager getInstance(){
        // The instance is created lazily on the first call, and its Handler is tied to that
        // caller's thread.
        if(instance == null){
            synchronized (JobManager.class) {
                instance = new JobManager();
            }
        }
        return instance;
    }
    
    /**
     * Start a job.
     */
    public boolean addJob(Job job){
        // Returning true means the job was posted to the Handler, not that it has run or will run.
        if(job == null) return false;
        
        Message msg = mHandler.obtainMessage(MSG_NEW_TASK, job);
        mHandler.sendMessage(msg);
        return true;
    }
    
    /**
     * Cancel all tasks and release resources.
     */
    private void shutdown(){
        // Sent through the Handler, so any MSG_NEW_TASK already posted is handled before the
        // shutdown.
        mHandler.sendEmptyMessage(MSG_SHUT_DOWN);
    }
    
    /**
     * You can call this method to stop all tasks.
     */
    public void stop(){
        shutdown();
    }

}
