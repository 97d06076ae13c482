package com.ixnolia.swing.requesttable.ui;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * UI update buffering manager via javax.swing.Timer on Event Dispatch Thread (EDT).
 *
 * This class buffers UI update operations and executes them on the EDT after
 * specified time periods. It ensures that updates are not performed too frequently
 * while also ensuring they happen within a reasonable time frame.
 *
 * Key features:
 * - Update rate limiting (min/max delay constraints)
 * - Thread-safe with synchronized access
 * - Can be disposed to clean up resources
 */
public class SwingUpdateManager {

    /** Constant indicating no request is pending */
    protected static final long NONE = 0;

    /** Absolute minimum delay to prevent tight timer loops */
    protected static final int MIN_DELAY_FLOOR = 10;

    /** Minimum delay between updates in milliseconds */
    private final int minDelay;

    /** Maximum delay before forcing an update in milliseconds */
    private final int maxDelay;

    /** The runnable to execute for updates */
    private final Runnable updateRunnable;

    /** Timer that schedules checks for pending work */
    private final Timer timer;

    /** Timestamp when the last update was requested */
    private long requestTime = NONE;

    /** Timestamp when buffering period started */
    private long bufferingStartTime = NONE;

    /** Flag indicating whether this manager has been disposed */
    private volatile boolean disposed = false;

    /** Flag indicating if work is currently being executed */
    protected boolean isWorking = false;

    /**
     * Create a new SwingUpdateManager.
     *
     * @param minDelay Minimum delay (ms) between updates. Values below MIN_DELAY_FLOOR
     *                 are adjusted up to the floor to prevent tight timer loops.
     * @param maxDelay Maximum delay (ms) before an update is forced regardless of buffering.
     * @param updateRunnable The action to perform when the update timer completes.
     */
    public SwingUpdateManager(int minDelay, int maxDelay, Runnable updateRunnable) {
        // A minDelay of 3 becomes 10; maxDelay is used as given with no check that it is at least
        // minDelay.
        this.minDelay = Math.max(MIN_DELAY_FLOOR, minDelay);
        this.maxDelay = maxDelay;
        this.updateRunnable = updateRunnable;

        // Create a timer that calls timerCallback when it fires
        this.timer = new Timer(this.minDelay, e -> timerCallback());
        // One-shot timer: it fires only after start() and restarts only when another check is
        // scheduled.
        this.timer.setRepeats(false);
    }

    /**
     * Run the update immediately as soon as possible on EDT.
     * The update will be performed even if not busy.
     * If already disposed, this method returns without doing anything.
     */
    public synchronized void update() {
        if (disposed) return;
        this.requestTime = System.currentTimeMillis();
        // Skips the buffering start time, so the EDT check runs only once minDelay has passed
        // since this request and otherwise waits on the timer.
        runLater(this::checkForWork);
    }

    /**
     * Prepare to run the update when convenient.
     * Requests are buffered according to the min/max delay rules.
     * If already disposed, this method returns without doing anything.
     */
    public synchronized void updateLater() {
        if (disposed) return;
        this.requestTime = System.currentTimeMillis();
        // The buffering start is set only by the first request of a burst, so maxDelay limits how
        // long a steady stream of requests can hold off the work.
        this.bufferingStartTime = this.bufferingStartTime == NONE ? this.requestTime : this.bufferingStartTime;
        scheduleCheckForWork();
    }

    /**
     * Run the update immediately and ignoring queued events.
     * This should be done directly after user interaction in order to provide the user
     * immediate responsiveness.
     * If already disposed, this method returns without doing anything.
     */
    public void updateNow() {
        synchronized (this) {
            if (disposed) return;
            this.requestTime = System.currentTimeMillis();
            // With the buffering start set to NONE (0), the time since start is the whole epoch,
            // above maxDelay, so isTimeToWork passes at once.
            this.bufferingStartTime = NONE;
        }
        // Called outside the lock: invokeAndWait while holding the monitor would deadlock if the
        // EDT was waiting for this same lock.
        runNow(this::checkForWork);
    }

    /**
     * Flush any pending updates immediately.
     * If there are pending updates, they will be executed immediately.
     * If there are no pending updates, this method returns without doing anything.
     * If already disposed, this method returns without doing anything.
     */
    public void flush() {
        synchronized (this) {
            if (disposed || !hasPendingUpdates()) {
                return;
            }
            // Set request time to trigger immediate execution
            this.requestTime = System.currentTimeMillis();
            this.bufferingStartTime = NONE;
        }
        runNow(this::checkForWork);
    }

    /**
     * Stop any pending update operations.
     * This will cancel any scheduled updates and clear pending work.
     * If already disposed, this method returns without doing anything.
     */
    public synchronized void stop() {
        if (disposed) return;
        timer.stop();
        requestTime = NONE;
        bufferingStartTime = NONE;
    }

    /**
     * Check if there are pending updates waiting to be executed.
     * This method provides non-invasive status checking without modifying state.
     *
     * @return true if there are pending updates, false otherwise or if disposed
     */
    public synchronized boolean hasPendingUpdates() {
        if (disposed) return false;
        return requestTime != NONE;
    }

    /**
     * Check if the update manager is currently busy (pending or actively working).
     * This method provides non-invasive status checking without modifying state.
     *
     * @return true if there are pending updates or work is in progress, false otherwise or if disposed
     */
    public synchronized boolean isBusy() {
        if (disposed) return false;
        return requestTime != NONE || isWorking;
    }

    /**
     * Dispose this manager and clean up resources.
     * After disposal, all other methods will be no-ops and return immediately.
     * Thread-safe and idempotent (can be called multiple times safely).
     */
    public synchronized void dispose() {
        if (disposed) return;

        // Stop the timer and clear state
        timer.stop();
        requestTime = NONE;
        bufferingStartTime = NONE;
        disposed = true;
    }

    /**
     * Check if this manager has been disposed.
     *
     * @return true if this manager has been disposed, false otherwise
     */
    public synchronized boolean isDisposed() {
        return disposed;
    }

    /**
     * Callback method that is called by the timer.
     * Handles pending work and state cleanup.
     * If disposed, this method returns without doing anything.
     */
    private void timerCallback() {
        if (disposed) return;

        if (shouldDoWork()) {
            executePendingWork();
        } else {
            // Checked and cleared under the lock, since another thread's updateLater may set both
            // fields in between.
            synchronized (this) {
                if (requestTime == NONE) {
                    // No request came during the wait, so the burst has ended and the next
                    // updateLater begins a new maxDelay window.
                    bufferingStartTime = NONE;
                }
            }
        }
    }

    /**
     * Check if there is pending work.
     * If so, then do that work.
     * If not, do nothing.
     */
    protected void checkForWork() {
        if (shouldDoWork()) {
            executePendingWork();
        }
    }

    /**
     * Check if there is pending work and if the time is right.
     * If so, then prepare to do the work.
     * Otherwise, reschedule a check.
     *
     * @return Whether there is work to be done.
     */
    private synchronized boolean shouldDoWork() {
        // Check if there is no request, and nothing to do
        if (requestTime == NONE) return false;

        long now = System.currentTimeMillis();
        if (isTimeToWork(now)) {
            // Even if we waited for a longer period on EDT, then set the buffer start time to now
            bufferingStartTime = now;
            // Once we know there is work to be done, then reset everything pertaining to previous requests
            requestTime = NONE;
            // Signal to users of this class that there is still (active) work from previous requests
            isWorking = true;
            return true;
        } else {
            // If it is not time for work yet, reschedule
            scheduleCheckForWork();
            return false;
        }
    }

    /**
     * Check whether the current time is adequately greater than the last time a request was made.
     * The adequacy of the time depends on the min/max delay specified for this instance.
     *
     * @param now The time with which to compare.
     * @return Whether this is an adequate time when considering the min/max delay criteria.
     */
    private boolean isTimeToWork(long now) {
        // Check if enough time elapsed since the buffering period began to force a run. If so then do it
        long timeSinceBufferingStart = now - bufferingStartTime;
        // The comparison is strict: with maxDelay 100, work is forced at 101 ms, not at 100.
        if (timeSinceBufferingStart > maxDelay) {
            return true;
        }
        // We are still buffering.
        // Check if enough time elapsed since the last request was received. If so then do it
        long timeSinceLastRequest = now - requestTime;
        if (timeSinceLastRequest > minDelay) {
            return true;
        }
        // No force. No time adequate
        return false;
    }

    /**
     * Start the timer to do the requested work when we leave the buffering period.
     */
    protected void scheduleCheckForWork() {
        // Timer.start on a timer that is already running has no effect, so repeated calls do not
        // stack checks.
        this.timer.start();
    }

    /**
     * Run the update request. On return, schedule another update request
     * to be run after an appropriate delay. If the update throws an exception,
     * it is caught and logged to standard error, but does not propagate.
     */
    private void executePendingWork() {
        try {
            // Runs outside the lock so the runnable can call update methods on this object without
            // blocking.
            this.updateRunnable.run();
        } catch (Throwable t) {
            System.err.println("Error in SwingUpdateManager: " + t.getMessage());
            t.printStackTrace();
        }
        // We are done working
        isWorking = false;
        // Schedule another check in case there is pending work
        scheduleCheckForWork();
    }

    /**
     * Run the specified runnable on the EDT at some point in the future.
     *
     * @param r The Runnable to be run.
     */
    private void runLater(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Run the specified Runnable on the EDT as soon as possible, blocking the current thread.
     *
     * @param r The Runnable to be run.
     */
    private void runNow(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            // If we are on EDT then run
            r.run();
        } else {
            // If we are not on EDT, run the request on EDT now
            try {
                // Blocks the caller until the EDT has run the check; interruption and errors
                // thrown by the check are only logged.
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                // Log error but don't throw - this shouldn't crash the update manager
                System.err.println("Error in runNow: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
