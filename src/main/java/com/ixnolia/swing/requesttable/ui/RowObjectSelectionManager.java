package com.ixnolia.swing.requesttable.ui;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Row-object-based selection tracking manager for JTable.
 *
 * This manager maintains selection based on row objects rather than row indices.
 * This ensures that when rows are inserted, deleted, or reordered, the previously
 * selected objects remain selected even if their indices change.
 *
 * Key features:
 * - Tracks selection based on row objects (not indices)
 * - Automatically repairs selection after model changes
 * - Performance-optimized with 10K row threshold
 *
 * This is critical for preventing annoying selection loss when the table model changes
 * (e.g., new requests added, tables sorted, or filtered).
 *
 * @param <R> The type of row object (must extend SimpleRequestRowObject)
 */
public class RowObjectSelectionManager<R extends SimpleRequestRowObject> extends DefaultListSelectionModel implements TableModelListener {

    /** Performance threshold: for tables <10K rows, recalculate all indices on repair */
    private static final int PERFORMANCE_THRESHOLD = 10_000;

    /**
     * Kept so selection can read view rows and scroll; the model is kept separately to resolve row
     * objects and to remove the listener in dispose.
     */
    private final JTable table;
    private final RequestTableModel<R> model;

    /** Last selected row objects (for preservation across model changes) */
    private List<R> lastSelectedObjects = new ArrayList<>();

    /** Flag: currently restoring selection (prevents recursive updates) */
    private boolean restoringSelection = false;

    /** Flag: ignore next selection change (used after clearSelection) */
    private boolean ignoreSelectionChange = false;

    /**
     * Create a selection manager for the given table and model.
     *
     * @param table the JTable to manage selection for
     * @param model the RequestTableModel containing row objects
     */
    public RowObjectSelectionManager(JTable table, RequestTableModel<R> model) {
        this.table = table;
        this.model = model;

        // Listen for model changes (insert/delete/update rows)
        model.addTableModelListener(this);

        // Install this selection model into the table
        installIntoTable();
    }

    /**
     * Install this custom selection model into the table.
     * Migrates existing selection listeners from the old model to this new model.
     */
    private void installIntoTable() {
        // Read before setSelectionModel replaces it, or the listeners to carry over would already
        // be gone.
        ListSelectionModel oldModel = table.getSelectionModel();

        // Copy all selection listeners from old model to new model
        if (oldModel instanceof DefaultListSelectionModel) {
            DefaultListSelectionModel defaultModel = (DefaultListSelectionModel) oldModel;
            ListSelectionListener[] listeners = defaultModel.getListSelectionListeners();
            for (ListSelectionListener listener : listeners) {
                addListSelectionListener(listener);
            }
        }

        // Install this as the table's selection model
        table.setSelectionModel(this);
    }

    /**
     * Override to intercept selection change events and save object-based state.
     * Only saves state when selection actually changes (not during programmatic restoration).
     */
    @Override
    protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
        // Skip tracking if we shouldn't track this event
        if (!shouldTrackSelection(isAdjusting)) {
            super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
            return;
        }

        // Selection is adjusting while the table is not editing: don't save yet
        if (isAdjusting && !table.isEditing()) {
            super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
            return;
        }

        // Save current selection state before firing event
        saveSelectionState();

        // Fire the event to notify listeners
        super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
    }

    /**
     * Check if we should track this selection change.
     * Some events should be ignored during programmatic selection restoration.
     *
     * @param isAdjusting whether the selection is adjusting (dragging, etc.)
     * @return true if we should track this change
     */
    private boolean shouldTrackSelection(boolean isAdjusting) {
        if (restoringSelection) {
            return false;
        }
        // The flag set by clearSelection covers the whole adjusting run and is dropped only by the
        // first event that is not adjusting.
        if (ignoreSelectionChange) {
            // Clear flag only when selection adjustment is complete
            if (!isAdjusting) {
                ignoreSelectionChange = false;
                // But still ignore this event if no rows are selected
                if (table.getSelectedRow() != -1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Save the current selection state as a list of row objects.
     * This is called whenever selection changes (not during programmatic restoration).
     */
    private void saveSelectionState() {
        // Clearing first means an empty model or a selection with no matching objects leaves
        // nothing saved.
        lastSelectedObjects.clear();

        // No rows in model -> nothing to save
        if (model.getRowCount() == 0) {
            return;
        }

        // Capture selected row objects from the model
        int[] selectedRows = table.getSelectedRows();
        for (int viewRow : selectedRows) {
            // The view row is converted to a model row, so the objects saved are the ones selected
            // even while a row sorter orders the view differently.
            R rowObject = model.getRowObject(table.convertRowIndexToModel(viewRow));
            if (rowObject != null) {
                lastSelectedObjects.add(rowObject);
            }
        }
    }

    /**
     * Handle model changes (rows added, deleted, or updated).
     * If rows are deleted entirely, clear saved selection state.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Every model event leads here, whatever its type; an event that removes all rows also
        // drops the saved objects.
        maybeRepairSelection();
    }

    /**
     * Decide whether to repair selection after a model change.
     * Only repair if we have saved selection state and the model has rows.
     */
    private void maybeRepairSelection() {
        // No saved selection -> nothing to repair
        if (lastSelectedObjects.isEmpty()) {
            return;
        }

        // Model is empty -> clear saved state (can't restore to nothing)
        if (model.getRowCount() == 0) {
            lastSelectedObjects.clear();
            return;
        }

        // Schedule repair on EDT after model events settle
        repairSelection();
    }

    /**
     * Repair the selection by finding current row indices for saved objects.
     * This is called via invokeLater to ensure model events have finished.
     */
    private void repairSelection() {
        // Deferred to a later EDT turn so the table has finished its own handling of the event,
        // which can reset the selection, before the saved objects are mapped back to rows.
        SwingUtilities.invokeLater(() -> {
            // Find current row indices for our saved objects
            int[] updatedViewRows = translateSavedObjectsToIndices();

            // Restore the selection using the updated indices
            restoreSelectedRows(updatedViewRows);
        });
    }

    /**
     * Translate saved row objects back to current table row indices.
     * Uses a performance threshold to avoid overhead on large tables.
     *
     * @return array of current row indices for the saved objects
     */
    private int[] translateSavedObjectsToIndices() {
        // Above 10,000 rows no object is mapped, so the selection is cleared rather than repaired;
        // for example 10,001 rows give an empty array.
        int rowCount = model.getRowCount();

        // Performance optimization: for huge tables, abort translation
        // (the cost of building an index map would be too high)
        if (rowCount > PERFORMANCE_THRESHOLD) {
            return new int[0];
        }

        // Build a map of row object -> row index for efficient lookup
        Map<R, Integer> objectToIndex = buildObjectToIndexMap(rowCount);

        // Translate each saved object to its current index
        List<Integer> rowIndices = new ArrayList<>();
        // Objects that are no longer in the model are dropped without a trace; the result follows
        // the order of the saved list, not row order.
        for (R savedObject : lastSelectedObjects) {
            Integer index = objectToIndex.get(savedObject);
            if (index != null) {
                rowIndices.add(index);
            }
        }

        // Convert list to array
        return rowIndices.stream().mapToInt(i -> i).toArray();
    }

    /**
     * Build a map of row object -> current view row index.
     * This provides O(1) lookup for translating saved objects to indices.
     *
     * @param rowCount the number of rows in the model
     * @return a map from row object to current row index
     */
    private Map<R, Integer> buildObjectToIndexMap(int rowCount) {
        // Lookup uses the row type's equals and hashCode, so objects that compare equal resolve to
        // the same row.
        Map<R, Integer> map = new HashMap<>(rowCount);

        for (int i = 0; i < rowCount; i++) {
            // With two equal objects at rows 3 and 7, the map keeps 3, so only row 3 is selected
            // again.
            R rowObject = model.getRowObject(i);
            if (rowObject != null) {
                // Use putIfAbsent: first occurrence wins (handles duplicates); a row that a row
                // sorter hides maps to -1, which restoring skips
                map.putIfAbsent(rowObject, table.convertRowIndexToView(i));
            }
        }

        return map;
    }

    /**
     * Restore selection to the given row indices.
     * Sets a flag to ignore intermediate events and only fire one event at the end.
     *
     * @param rows the row indices to select
     * @return true if selection was changed, false if it was already correct
     */
    private boolean restoreSelectedRows(int[] rows) {
        // No rows to restore and nothing currently selected -> nothing to do
        if (rows.length == 0 && table.getSelectedRowCount() == 0) {
            return false;
        }

        // Check if current selection already matches desired selection
        int[] currentSelection = table.getSelectedRows();
        // The order must match too, so a saved list that is not in row order counts as a change
        // and reselects even when the same rows are already selected.
        if (Arrays.equals(rows, currentSelection)) {
            return false;
        }

        // Ignore selection events while we batch the update
        restoringSelection = true;
        try {
            // Tell listeners we're adjusting (guard against double notifications)
            setValueIsAdjusting(true);

            // Clear existing selection, then re-add one interval per row; the superclass's clear
            // leaves the ignore flag alone, so the user's next change is saved
            super.clearSelection();
            for (int row : rows) {
                // Indices are checked against the row count at run time, because rows can
                // disappear between the invokeLater being scheduled and it running.
                if (row < 0 || row >= model.getRowCount()) {
                    continue;  // Skip invalid indices
                }
                addSelectionInterval(row, row);
            }

            // Commit: tell listeners the adjustment is finished
            setValueIsAdjusting(false);

            // Scroll to make the first selected row visible
            if (rows.length > 0) {
                // Scrolls to the first requested index even if the check above skipped it;
                // getCellRect returns an empty rectangle for a row outside the table.
                table.scrollRectToVisible(table.getCellRect(rows[0], 0, true));
            }

            return true;
        } finally {
            // Reset in finally so that an exception thrown by a listener cannot leave tracking
            // switched off for good.
            restoringSelection = false;
        }
    }

    /**
     * Get the currently selected row objects.
     * This is the preferred way to retrieve selection (object-based, not index-based).
     *
     * @return a list of selected row objects
     */
    public List<R> getSelectedObjects() {
        List<R> selected = new ArrayList<>();
        int[] selectedRows = table.getSelectedRows();
        for (int viewRow : selectedRows) {
            // As in saveSelectionState, the view row is converted to a model row.
            R rowObject = model.getRowObject(table.convertRowIndexToModel(viewRow));
            if (rowObject != null) {
                selected.add(rowObject);
            }
        }
        return selected;
    }

    /**
     * Programmatically set the selection by row objects.
     * This updates the saved selection state and restores it.
     *
     * @param objects the row objects to select
     */
    public void setSelectedObjects(List<R> objects) {
        // A null or empty list clears the rows shown but keeps the saved objects, so a later model
        // change can bring the old selection back; use clearSelectionAndState to drop them too.
        if (objects == null || objects.isEmpty()) {
            clearSelection();
            return;
        }

        // Update saved state
        lastSelectedObjects = new ArrayList<>(objects);

        // Restore selection based on the objects
        int[] indices = translateSavedObjectsToIndices();
        restoreSelectedRows(indices);
    }

    /**
     * Programmatically set the selection to a single row object.
     * Convenience method for single selection.
     *
     * @param object the row object to select
     */
    public void setSelectedObject(R object) {
        if (object == null) {
            clearSelection();
        } else {
            setSelectedObjects(List.of(object));
        }
    }

    /**
     * Override to set ignoreSelectionChange flag before clearing.
     * This prevents the clearSelection event from corrupting saved state.
     */
    @Override
    public void clearSelection() {
        // Set before calling super, because super fires the event synchronously and the flag has
        // to be seen by that event.
        ignoreSelectionChange = true;
        super.clearSelection();
    }

    /**
     * Clear the saved selection state as well as the current selection.
     * Use this when you want to completely reset selection tracking.
     */
    public void clearSelectionAndState() {
        lastSelectedObjects.clear();
        ignoreSelectionChange = true;
        super.clearSelection();
    }

    /**
     * Dispose the manager and unregister listeners.
     */
    public void dispose() {
        // Only the model listener is removed; the table keeps this object as its selection model.
        model.removeTableModelListener(this);
        lastSelectedObjects.clear();
    }
}
