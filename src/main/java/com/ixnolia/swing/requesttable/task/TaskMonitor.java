/*
 * Holds a cancel flag and a status message; checkCancelled throws CancelledException once cancel
 * sets the flag, until clearCancelled resets it.
 */
package com.ixnolia.swing.requesttable.task;

public class TaskMonitor {
    /**
     * Volatile, so a cancel set by one thread is seen by another thread polling it.
     */
    private volatile boolean cancelled = false;
    private String message;

    public void checkCancelled() throws CancelledException {
        if (cancelled) {
            throw new CancelledException();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void clearCancelled() {
        this.cancelled = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isCancelEnabled() {
        return true;
    }
}
