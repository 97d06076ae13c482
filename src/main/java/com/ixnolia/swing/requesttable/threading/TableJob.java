package com.ixnolia.swing.requesttable.threading;

import com.ixnolia.swing.requesttable.RequestTableFilter;
import com.ixnolia.swing.requesttable.data.FilterInfo;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.data.SortInfo;
import com.ixnolia.swing.requesttable.data.TableDataSnapshot;
import com.ixnolia.swing.requesttable.task.CancelledException;
import com.ixnolia.swing.requesttable.task.TaskMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One pass of filter, add/remove and sort over a snapshot, run on the worker thread; sort and
 * filter requests can rewind it while it runs.
 */
public class TableJob<R extends SimpleRequestRowObject> {

	public enum JobState {
		NOT_STARTED,
		FILTERING,
		ADD_REMOVING,
		SORTING,
		APPLYING,
		DONE
	}

	private final TableDataSnapshot<R> sourceData;
	private TableDataSnapshot<R> updatedData;
	private final TaskMonitor monitor;

	// A running job can be interrupted by a new filter or sort request, which
	// sends it back to the requested state
	private volatile JobState currentState;
	/**
	 * Set together with monitor.cancel(); gotoNextState consumes it so the job jumps back to that
	 * state instead of ending.
	 */
	private volatile JobState pendingRequestedState; // used for interrupt request
	private volatile SortInfo<R> newSortInfo;
	private volatile FilterInfo newFilterInfo;
	private final List<AddRemoveItem<R>> addRemoveList = new ArrayList<>();

	public TableJob(TableDataSnapshot<R> sourceData, TaskMonitor monitor) {
		this.sourceData = sourceData;
		this.updatedData = sourceData;
		this.monitor = monitor;
		this.currentState = JobState.NOT_STARTED;
	}

	public void run() {
		gotoNextState();

		while (currentState != JobState.DONE) {
			try {
				// Runs the current step; a CancelledException just falls through to the state
				// transition.
				processState(currentState);
			} catch (CancelledException e) {
				// Job was cancelled, pendingRequestedState is already set by the request or cancel method
				// Continue to next state handling
			} catch (Exception e) {
				// Unexpected error - abort job
				monitor.setMessage("Error: " + e.getMessage());
				// Any other exception ends the job without reaching DONE; the caller still
				// publishes whatever updatedData holds.
				return;
			}

			gotoNextState();
		}
	}

	/**
	 * Returns false only once the job is done, telling the caller to start a new job.
	 */
	public synchronized boolean requestSort(SortInfo<R> sortInfo) {
		if (currentState == JobState.DONE)
			return false;

		// If already sorted with same info, no need to sort again
		if (updatedData.isSorted() && updatedData.getSortInfo() != null &&
				updatedData.getSortInfo().equals(sortInfo))
			return true;

		newSortInfo = sortInfo;
		// Only rewinds when sorting has already started or passed; otherwise the pending SORTING
		// step will pick up newSortInfo.
		if (hasSorted()) {
			monitor.cancel();
			pendingRequestedState = JobState.SORTING;
		}
		return true;
	}

	public synchronized boolean requestFilter() {
		if (currentState == JobState.DONE)
			return false;

		// Filtering comes first, so any started job is sent back to FILTERING, which also reruns
		// add/remove and sort.
		if (hasFiltered()) {
			monitor.cancel();
			pendingRequestedState = JobState.FILTERING;
		}

		return true;
	}

	public synchronized void cancel() {
		monitor.cancel();
		// Cancelling with DONE pending makes gotoNextState end the job at the next transition.
		pendingRequestedState = JobState.DONE;
	}

	/**
	 * Operations added after ADD_REMOVING has run are not applied by this job unless it is
	 * rewound.
	 */
	public synchronized void addOperation(AddRemoveItem<R> item) {
		addRemoveList.add(item);
	}

	public synchronized void setFilterInfo(FilterInfo filterInfo) {
		this.newFilterInfo = filterInfo;
	}

	public TableDataSnapshot<R> getUpdatedData() {
		return updatedData;
	}

	public TableDataSnapshot<R> getSourceData() {
		return sourceData;
	}

	// ===================================================================================
	// Private Methods
	// ===================================================================================

	private boolean hasSorted() {
		// Relies on the declaration order of JobState: SORTING, APPLYING and DONE compare as at or
		// past sorting.
		return currentState.compareTo(JobState.SORTING) >= 0;
	}

	private boolean hasFiltered() {
		return currentState.compareTo(JobState.FILTERING) >= 0;
	}

	private synchronized void gotoNextState() {

		// A cancel with a pending state rewinds; a cancel without one, such as a stray monitor
		// cancel, ends the job.
		if (monitor.isCancelled()) {
			// Check if there's a pending requested state
			if (pendingRequestedState != null) {

				// Always honor the latest state request from access methods above
				this.currentState = pendingRequestedState;
				this.pendingRequestedState = null;

				// Must be cleared, or the next checkCancelled would throw straight away in the
				// rewound state.
				monitor.clearCancelled();
				return;
			}

			// Job was cancelled with no pending state, mark as done
			this.currentState = JobState.DONE;
			return;
		}

		this.currentState = getNextState(currentState);
	}

	private JobState getNextState(JobState state) {
		switch (state) {
			case NOT_STARTED:
				return JobState.FILTERING;
			case FILTERING:
				return JobState.ADD_REMOVING;
			case ADD_REMOVING:
				return JobState.SORTING;
			case SORTING:
				return JobState.APPLYING;
			case APPLYING:
			case DONE:
			default:
				return JobState.DONE;
		}
	}

	private void processState(JobState state) throws CancelledException {
		switch (state) {
			case FILTERING:
				doFilter();
				break;
			case ADD_REMOVING:
				doAddRemove();
				break;
			case SORTING:
				doSort();
				break;
			case APPLYING:
			case DONE:
			default:
				return;
		}
	}

	// ===================================================================================
	// Job Methods
	// ===================================================================================

	private void doFilter() throws CancelledException {
		// Skip if no filter requested
		if (newFilterInfo == null) {
			return;
		}

		monitor.setMessage("Filtering data...");

		// Filter all rows, so that a job sent back here does not filter its filtered rows again
		TableDataSnapshot<R> root = updatedData.getRoot();
		List<R> sourceList = root.getData();
		List<R> filtered = new ArrayList<>();

		// Create filter using RequestTableFilter
		RequestTableFilter<R> filter;
		try {
			filter = new RequestTableFilter<>(
				newFilterInfo.getFilterText(),
				newFilterInfo.isCaseSensitive(),
				newFilterInfo.isRegex(),
				newFilterInfo.getTableModel()
			);
		} catch (IllegalArgumentException e) {
			// A regex that does not compile filters nothing, and the job still goes on to its
			// add/removes and sort
			return;
		}

		// Apply filter to each object
		for (R obj : sourceList) {
			monitor.checkCancelled();
			if (filter.test(obj)) {
				filtered.add(obj);
			}
		}

		// Create new snapshot with filtered data
		updatedData = TableDataSnapshot.createFiltered(root, filtered, newFilterInfo);

		monitor.setMessage("Filtered: " + filtered.size() + " rows");
	}

	private void doAddRemove() throws CancelledException {
		if (addRemoveList.isEmpty()) {
			return;
		}

		monitor.setMessage("Processing add/remove operations...");

		// Apply all add/remove operations to current data
		for (AddRemoveItem<R> item : addRemoveList) {
			// Cancelling midway leaves earlier operations already applied to updatedData.
			monitor.checkCancelled();
			R rowObject = item.getRowObject();

			switch (item.getType()) {
				case ADD:
					// insert and remove change the snapshot in place, which may be the job's
					// sourceData.
					updatedData.insert(rowObject);
					break;
				case REMOVE:
					updatedData.remove(rowObject);
					break;
				case UPDATE:
					updatedData.remove(rowObject);
					updatedData.insert(rowObject);
					break;
			}
		}

		monitor.setMessage("Processed " + addRemoveList.size() + " operations");
		// The rows already hold these changes; a job sent back to filtering must not repeat them
		addRemoveList.clear();
	}

	private void doSort() throws CancelledException {
		// Skip if no sort info
		if (newSortInfo == null) {
			return;
		}

		monitor.setMessage("Sorting data...");

		// Get data to sort
		List<R> dataList = new ArrayList<>(updatedData.getData());

		// The only cancellation point in sorting; Collections.sort itself cannot be interrupted.
		monitor.checkCancelled();

		// Sort using the comparator
		Collections.sort(dataList, newSortInfo.getComparator());

		// Create new snapshot with sorted data
		updatedData = TableDataSnapshot.createSorted(updatedData, dataList, newSortInfo);

		monitor.setMessage("Sorted: " + dataList.size() + " rows");
	}

	@Override
	public String toString() {
		return "TableJob{" +
				"state=" + currentState +
				", operations=" + addRemoveList.size() +
				'}';
	}
}
