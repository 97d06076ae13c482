package com.ixnolia.swing.requesttable.threading;

import com.ixnolia.swing.requesttable.data.FilterInfo;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.data.SortInfo;
import com.ixnolia.swing.requesttable.data.TableDataSnapshot;
import com.ixnolia.swing.requesttable.task.TaskMonitor;
import com.ixnolia.swing.requesttable.ui.SwingUpdateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Serialises table updates onto one daemon worker thread and delivers results to the model on the
 * Swing thread.
 */
public class TableUpdateManager<R extends SimpleRequestRowObject> {

	public static final int DELAY = 200;
	public static final int MAX_DELAY = 2_000;

	// When more than this number of add/removes is pending, a full reload is
	// done instead of processing them one by one
	static final int TOO_MANY_ADD_REMOVES = 3_000;

	private final TaskMonitor monitor;
	/**
	 * Receives the unfiltered root snapshot and the filtered, sorted snapshot; set to null on
	 * dispose.
	 */
	private BiConsumer<TableDataSnapshot<R>, TableDataSnapshot<R>> modelUpdater;

	private TableJob<R> currentJob;
	/**
	 * At most one job waits; a newer request replaces it or is merged into it.
	 */
	private TableJob<R> pendingJob;
	private Thread workerThread;

	// All state in this class is synchronized on 'lock', which, unlike 'addRemoveUpdater', is
	// never replaced
	private final Object lock = new Object();
	private SwingUpdateManager addRemoveUpdater;
	private List<AddRemoveItem<R>> addRemoveWaitList = new ArrayList<>();

	private final int maxAddRemoveCount;

	private TableDataSnapshot<R> latestData;

	// The filter and sort in force, handed to every job that is started
	private FilterInfo lastFilter;
	private SortInfo<R> lastSort;

	public TableUpdateManager(TaskMonitor monitor, BiConsumer<TableDataSnapshot<R>, TableDataSnapshot<R>> modelUpdater) {
		this.monitor = validateMonitor(monitor);
		this.modelUpdater = modelUpdater;

		this.maxAddRemoveCount = TOO_MANY_ADD_REMOVES;
		this.addRemoveUpdater =
			new SwingUpdateManager(DELAY, MAX_DELAY, this::processAddRemoveItems);

		// Initialize with empty snapshot
		this.latestData = TableDataSnapshot.createRoot(new ArrayList<>());
	}

	public void setUpdateDelay(int updateDelayMillis, int maxUpdateDelayMillis) {
		// Ensure we are not currently processing changes
		synchronized (lock) {
			addRemoveUpdater.dispose();
			addRemoveUpdater =
				new SwingUpdateManager(updateDelayMillis, maxUpdateDelayMillis, this::processAddRemoveItems);
		}
	}

	private TaskMonitor validateMonitor(TaskMonitor clientMonitor) {
		if (clientMonitor != null && clientMonitor.isCancelEnabled()) {
			return clientMonitor; // good to go, use it
		}
		return new TaskMonitor();
	}

	public void reload(TableDataSnapshot<R> data) {

		synchronized (lock) {
			// Drops queued add/removes and the pending job, and cancels the running one before
			// starting from the new data.
			cancelAllJobs();

			// Store reference to base snapshot (NOT rebuilt filtered)
			this.latestData = data;

			// Create one single job for this work
			var job = new TableJob<>(data, monitor);
			runJob(job);
		}
	}

	public void sort(SortInfo<R> sortInfo) {

		synchronized (lock) {
			lastSort = sortInfo;
			// Try to re-use an existing job if available
			if (currentJob != null && pendingJob == null) {
				if (currentJob.requestSort(sortInfo)) {
					return;
				}
			}

			if (pendingJob != null) {
				if (pendingJob.requestSort(sortInfo)) {
					return;
				}
			}

			// Create new job if we can't reuse existing one
			TableDataSnapshot<R> sourceData = getCurrentData();
			var job = new TableJob<>(sourceData, monitor);
			// The return value is ignored because a fresh job is never DONE.
			job.requestSort(sortInfo);

			runJob(job);
		}
	}

	public void filter(FilterInfo filterInfo) {

		synchronized (lock) {
			lastFilter = filterInfo;
			// Try to re-use an existing job if available
			if (currentJob != null && pendingJob == null) {
				if (currentJob.requestFilter()) {
					// Filter info is set after the request, so a rewind that happens in between
					// may use the old filter once.
					currentJob.setFilterInfo(filterInfo);
					return;
				}
			}

			if (pendingJob != null) {
				if (pendingJob.requestFilter()) {
					pendingJob.setFilterInfo(filterInfo);
					return;
				}
			}

			// Create new job if we can't reuse existing one
			TableDataSnapshot<R> sourceData = getCurrentData();
			var job = new TableJob<>(sourceData, monitor);
			job.setFilterInfo(filterInfo);
			job.requestFilter();

			runJob(job);
		}
	}

	public void addRemove(AddRemoveItem<R> item) {

		synchronized (lock) {

			// Always add to the pending job if it exists, it is easier to deal with in one place
			if (pendingJob != null) {
				pendingJob.addOperation(item);
				// Folded into the pending job, so the updater only needs a later delayed pass.
				addRemoveUpdater.updateLater(); // this will get bumped later
			} else {
				addRemoveWaitList.add(item);
				addRemoveUpdater.update(); // this get picked up 'soon'
			}
		}
	}

	/**
	 * Removes items that match the predicate.
	 *
	 * @param predicate the condition that determines which items to remove
	 */
	public void removeConditional(Predicate<R> predicate) {

		synchronized (lock) {
			// Find all items that match the predicate
			TableDataSnapshot<R> sourceData = getCurrentData();
			List<R> toRemove = new ArrayList<>();

			// Tests the data of the running job or pending source, not what the table currently
			// shows.
			for (R obj : sourceData.getData()) {
				if (predicate.test(obj)) {
					toRemove.add(obj);
				}
			}

			// Convert to add/remove items and queue them for processing
			for (R obj : toRemove) {
				addRemoveWaitList.add(new AddRemoveItem<>(AddRemoveItem.Type.REMOVE, obj));
			}

			// Trigger processing
			addRemoveUpdater.updateLater();
		}
	}

	public boolean isBusy() {
		synchronized (lock) {
			return workerThread != null ||
				   pendingJob != null ||
				   addRemoveUpdater.isBusy() ||
				   !addRemoveWaitList.isEmpty();
		}
	}

	public void dispose() {
		synchronized (lock) {
			cancelAllJobs();
			addRemoveUpdater.dispose();
			modelUpdater = null;
		}
	}

	public void updateNow() {
		addRemoveUpdater.updateNow();
	}

	public void cancelAllJobs() {

		synchronized (lock) {
			addRemoveUpdater.stop();
			if (currentJob != null) {
				currentJob.cancel();
			}
			pendingJob = null;
			addRemoveWaitList.clear();
		}
	}

	private void runJob(TableJob<R> job) {

		// A job starts from all rows, so it filters and sorts them again by what is in force
		if (lastFilter != null) {
			job.setFilterInfo(lastFilter);
		}
		if (lastSort != null) {
			job.requestSort(lastSort);
		}
		pendingJob = job;

		if (workerThread != null)
			return;

		workerThread = new Thread(this::workerRunnable, "TableUpdateManager-Worker");
		workerThread.setDaemon(true);
		workerThread.start();
	}

	private TableDataSnapshot<R> getCurrentData() {

		// Prefer the rows of the running job, then the pending job's source, so that
		// new work starts from all the rows the model is about to receive
		if (currentJob != null) {
			return currentJob.getUpdatedData().getRoot();
		}
		if (pendingJob != null) {
			return pendingJob.getSourceData();
		}
		return latestData;
	}

	/**
	 * Returns the next job to run.
	 * If there is none then the thread will be finished
	 */
	private TableJob<R> getNextJob() {

		synchronized (lock) {
			currentJob = pendingJob;
			pendingJob = null;

			if (currentJob == null) {
				jobDone();
			}

			return currentJob;
		}
	}

	private void jobDone() {
		// null out the worker thread so clients know there is no one 
		// sitting around waiting for work
		workerThread = null;
	}

	private int getMaxAddRemoveCount() {
		// We arbitrarily pick the max of the two values; if the table is very large, then
		// it is easier to rebuild the entire model than to deal with the overhead of individual
		// add/removes
		int n = latestData.getData().size();
		// For example, 50,000 rows gives a cutoff of 5,000, above 3,000, so up to 5,000 queued
		// changes still go through a job.
		int cutoff = (int) (n * 0.1);
		return Math.max(maxAddRemoveCount, cutoff);
	}

	private void processAddRemoveItems() {
		synchronized (lock) {
			if (addRemoveWaitList.isEmpty()) {
				return;
			}

			if (addRemoveWaitList.size() > getMaxAddRemoveCount()) {
				// note: Here, we process the add/removes on the model data and then rebuild
				// the table.  Normally we can update the using the full TableJob API, but this
				// was faster when the counts are very high.
				for (AddRemoveItem<R> item : addRemoveWaitList) {
					switch (item.getType()) {
						case ADD:
							// Applies directly to latestData, which may be the root snapshot the
							// model holds, before the reload publishes it.
							latestData.insert(item.getRowObject());
							break;
						case REMOVE:
							latestData.remove(item.getRowObject());
							break;
						case UPDATE:
							latestData.remove(item.getRowObject());
							latestData.insert(item.getRowObject());
							break;
					}
				}

				addRemoveWaitList = new ArrayList<>();

				// 'latestData' now holds all pending changes, so rebuild the table from it
				reload(latestData);
				return;
			}

			// Otherwise, use a job to process the add/remove operations requested.
			// This has more overhead, but is faster when the work size is small.

			TableDataSnapshot<R> sourceData = getCurrentData();
			var job = new TableJob<>(sourceData, monitor);
			for (AddRemoveItem<R> item : addRemoveWaitList) {
				job.addOperation(item);
			}

			addRemoveWaitList = new ArrayList<>();
			runJob(job);
		}
	}

	private void workerRunnable() {

		// If the current job is null, then this thread has run its course and nothing else
		// should request this thread to run (unless there is a gap where someone calls runJob()
		// during a stop)

		// Do not catch client exceptions; this can leave us in a bad state.  Let the client
		// code get the exception and address their code
		for (TableJob<R> job = getNextJob(); job != null; job = getNextJob()) {

			// Clears any cancel left from a previous job, since all jobs share one monitor.
			monitor.clearCancelled();
			job.run();
			// A job cancelled by a reload or cancelAllJobs ends with the cancel still set; its rows
			// are not published, so they overwrite neither latestData nor the model
			if (monitor.isCancelled()) {
				continue;
			}

			// Capture the data to be used on the Swing thread when ready.  Use getRoot() to get
			// the same data that was used to construct the fully-filtered data
			TableDataSnapshot<R> allData = job.getUpdatedData().getRoot();
			TableDataSnapshot<R> filteredData = job.getUpdatedData();

			synchronized (lock) {
				// Later jobs and reloads build on this root, not on the filtered view.
				latestData = allData;
			}

			SwingUtilities.invokeLater(() -> {
				// the manager may have been disposed before this runs
				BiConsumer<TableDataSnapshot<R>, TableDataSnapshot<R>> updater = modelUpdater;
				if (updater != null) {
					updater.accept(allData, filteredData);
				}
			});
		}
	}
}
