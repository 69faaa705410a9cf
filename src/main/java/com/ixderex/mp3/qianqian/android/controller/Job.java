/*
 * Base for background work handed to a JobManager through start. Subclasses override run, and may
 * override getMaxTime and onTimeOut to supply a time limit and a timeout reaction. Cancelling only
 * sets a flag, and only after setCancelable(true); as a dialog cancel listener, dismissing the
 * dialog cancels the job the same way.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.content.DialogInterface;

public abstract class Job  implements DialogInterface.OnCancelListener {
    private boolean mCanceled;
    private boolean mCancelable;
    private boolean mCanStopByOutTime = true;

    public void setStopByOutTime(boolean stop) {
        mCanStopByOutTime = stop;
    }

    public boolean getStopByOutTime() {
        return this.mCanStopByOutTime;
    }

    public void onCancel(DialogInterface dialog) {
        cancelJob();
    }

    public void cancelJob() {
        if (this.mCancelable) {
            this.mCanceled = true;
        }
    }

    public void setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
    }

    public boolean isCancelable() {
        return this.mCancelable;
    }

    public void pauseJob() {
    }

    public boolean continueJob() {
        return false;
    }

    public boolean canPause() {
        return false;
    }

    public void run() {
        if (this.mCanceled);
    }

    public boolean isCanceled() {
        return this.mCanceled;
    }

    public void start(JobManager jm) {
        jm.addJob(this);
    }

    public int getMaxTime() {
        return 10000;
    }

    public void onTimeOut() {
    }
}
