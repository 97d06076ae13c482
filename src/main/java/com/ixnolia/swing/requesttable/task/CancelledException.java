package com.ixnolia.swing.requesttable.task;

/**
 * Exception thrown when a task is cancelled.
 */
public class CancelledException extends Exception {
    /**
     * Thrown by TaskMonitor.checkCancelled when the cancel flag is set.
     */
    public CancelledException() {
        super("Operation cancelled");
    }

    public CancelledException(String msg) {
        super(msg);
    }
}
