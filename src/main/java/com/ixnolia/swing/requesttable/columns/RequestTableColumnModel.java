package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.model.DynamicColumnTableModel;
import com.ixnolia.swing.requesttable.ui.RequestTableHeaderRenderer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * TableColumnModel that separates all columns from visible columns.
 * <p>
 * This model maintains two sets:
 * - All available columns (for configuration)
 * - Visible columns (for display)
 */
public class RequestTableColumnModel implements TableColumnModel, PropertyChangeListener {
    private final DynamicColumnTableModel<SimpleRequestRowObject> tableModel;
    private final List<TableColumn> allColumns;           // All available columns
    private final VisibleColumns visibleColumns;          // Currently visible columns
    private final List<TableColumn> defaultVisibleColumns; // Default visible columns
    private final ListSelectionModel selectionModel;
    private final Set<TableColumnModelListener> listeners; // WeakHashMap-based Set
    /**
     * Keeps a list for order and index lookups alongside a set for fast contains(); every mutation
     * must update both or they drift apart.
     */
    private class VisibleColumns {
        private final HashSet<TableColumn> visibleSet = new HashSet<>();
        private final ArrayList<TableColumn> visibleList = new ArrayList<>();

        boolean contains(TableColumn column) {
            return visibleSet.contains(column);
        }

        void add(TableColumn column) {
            visibleList.add(column);
            visibleSet.add(column);
        }

        void add(int index, TableColumn column) {
            visibleList.add(index, column);
            visibleSet.add(column);
        }

        TableColumn remove(int index) {
            TableColumn column = visibleList.remove(index);
            visibleSet.remove(column);
            return column;
        }

        /**
         * List removal by object drops only the first match, so the list and set stay consistent
         * only while a column appears at most once.
         */
        void remove(TableColumn column) {
            visibleList.remove(column);
            visibleSet.remove(column);
        }

        TableColumn get(int index) {
            return visibleList.get(index);
        }

        int indexOf(TableColumn column) {
            return visibleList.indexOf(column);
        }

        int size() {
            return visibleList.size();
        }

        boolean isEmpty() {
            return visibleList.isEmpty();
        }

        Enumeration<TableColumn> toEnumeration() {
            return Collections.enumeration(visibleList);
        }

        /**
         * Returns the live list; callers must not change it, or the set falls out of step.
         */
        List<TableColumn> asList() {
            return visibleList;
        }
    }

    // Properties required by the TableColumnModel interface
    private int columnMargin = 1;
    private final ChangeEvent columnMarginChangeEvent = new ChangeEvent(this);
    /**
     * -1 marks the cached total width as stale; any change in visible columns or in a width must
     * reset it.
     */
    private int totalColumnWidth = -1;
    private Runnable stateRestorationCallback; // column state restoration

    /**
     * Constructor - Specifies the dynamic table model.
     */
    public RequestTableColumnModel(DynamicColumnTableModel<? extends SimpleRequestRowObject> tableModel) {
        //noinspection unchecked
        this.tableModel = (DynamicColumnTableModel<SimpleRequestRowObject>) tableModel;
        this.allColumns = new ArrayList<>();
        this.visibleColumns = new VisibleColumns();
        this.defaultVisibleColumns = new ArrayList<>();
        this.selectionModel = new DefaultListSelectionModel();
        // Listeners are held weakly, so one with no other strong reference is dropped silently and
        // stops receiving events.
        this.listeners = Collections.newSetFromMap(new WeakHashMap<>());

        // Initialize all columns from model
        int columnCount = tableModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            // The model index i ties this column to model column i, no matter where it later moves
            // among the visible columns.
            TableColumn tableColumn = new TableColumn(i);
            tableColumn.setHeaderValue(tableModel.getColumnName(i));
            tableColumn.setPreferredWidth(tableModel.getPreferredColumnWidth(i));
            tableColumn.setIdentifier(tableModel.getUniqueIdentifier(i));
            // Set RequestTableHeaderRenderer
            tableColumn.setHeaderRenderer(new RequestTableHeaderRenderer());

            allColumns.add(tableColumn);

            // Default visible columns based on model preferences
            if (tableModel.isVisibleByDefault(i)) {
                // The same column objects are shared by the visible and default lists, so
                // resetToDefaults restores these exact instances.
                visibleColumns.add(tableColumn);
                defaultVisibleColumns.add(tableColumn);
            }

            // Listen on column width changes
            tableColumn.addPropertyChangeListener(this);
        }
    }

    // ===== TableColumnModel Interface Implementation =====

    @Override
    public void addColumn(TableColumn aColumn) {
        if (aColumn == null) {
            throw new IllegalArgumentException("Column cannot be null");
        }

        // Drop any existing column with the same model index before adding
        removeColumnWithModelIndex(aColumn.getModelIndex());

        // Ensure RequestTableHeaderRenderer is applied if not already set
        if (!(aColumn.getHeaderRenderer() instanceof RequestTableHeaderRenderer)) {
            aColumn.setHeaderRenderer(new RequestTableHeaderRenderer());
        }

        allColumns.add(aColumn);
        visibleColumns.add(aColumn); // By default, new columns are visible
        aColumn.addPropertyChangeListener(this); // Listen on column width changes
        invalidateWidthCache();
        // The new column is appended, so the event carries the range 0 to the new last index; the
        // event is built after the count has grown.
        fireColumnAdded(new TableColumnModelEvent(this, 0, getColumnCount() - 1));

        // Restore header renderers after addColumn
        restoreHeaderRenderers();

        // Call state restoration callback if set
        if (stateRestorationCallback != null) {
            // Runs after the renderers are restored so the callback sees the final header setup.
            stateRestorationCallback.run();
        }
    }

    /**
     * Only the first column with the given model index is removed, and no removal event is fired
     * for it.
     */
    private void removeColumnWithModelIndex(int modelIndex) {
        for (int i = 0; i < allColumns.size(); ++i) {
            TableColumn column = allColumns.get(i);
            if (column.getModelIndex() == modelIndex) {
                // Removing by index within the loop is fine because the loop stops at once with
                // break.
                allColumns.remove(i);
                visibleColumns.remove(column);
                column.removePropertyChangeListener(this);
                break;
            }
        }
    }

    @Override
    public void removeColumn(TableColumn column) {
        if (allColumns.remove(column)) {
            column.removePropertyChangeListener(this);
        }
        int index = visibleColumns.indexOf(column);
        if (index >= 0) {
            visibleColumns.remove(index);
            if (selectionModel != null) {
                // Selection indices follow visible positions, so the removed slot must be dropped
                // to keep later selections aligned.
                selectionModel.removeIndexInterval(index, index);
            }
            fireColumnRemoved(new TableColumnModelEvent(this, index, index));
        }
        invalidateWidthCache();
    }

    private void invalidateWidthCache() {
        totalColumnWidth = -1;
    }

    @Override
    public void moveColumn(int columnIndex, int newIndex) {
        // Both indices are visible positions, bounded by getColumnCount, not by the number of all
        // columns.
        if (columnIndex < 0 || columnIndex >= getColumnCount() ||
                newIndex < 0 || newIndex >= getColumnCount()) {
            throw new IllegalArgumentException("moveColumn() - Index out of range");
        }

        if (columnIndex == newIndex) {
            // An event is still fired for a same-position move, which the table header relies on
            // while a column is being dragged.
            fireColumnMoved(new TableColumnModelEvent(this, columnIndex, newIndex));
            return;
        }

        // Move the column in the visible list, then reposition it in the list
        // of all columns so that the visible order stays consistent with it.
        TableColumn movedColumn = visibleColumns.remove(columnIndex);
        visibleColumns.add(newIndex, movedColumn);
        // allColumns is re-ordered too, so that hiding and re-showing the column keeps its new
        // place.
        allColumns.remove(movedColumn);

        if (columnIndex > newIndex) {
            // Moved towards the start: insert before the visible column that now follows it
            TableColumn column = visibleColumns.get(newIndex + 1);
            int index = allColumns.indexOf(column);
            allColumns.add(index, movedColumn);
        } else {
            // Moved towards the end: insert after the visible column that now precedes it
            TableColumn column = visibleColumns.get(newIndex - 1);
            int index = allColumns.indexOf(column);
            allColumns.add(index + 1, movedColumn);
        }

        // Selection state is captured before the interval shifts, since removeIndexInterval moves
        // later indices down.
        boolean selected = selectionModel.isSelectedIndex(columnIndex);
        selectionModel.removeIndexInterval(columnIndex, columnIndex);
        selectionModel.insertIndexInterval(newIndex, 1, true);
        if (selected) {
            selectionModel.addSelectionInterval(newIndex, newIndex);
        } else {
            selectionModel.removeSelectionInterval(newIndex, newIndex);
        }
        fireColumnMoved(new TableColumnModelEvent(this, columnIndex, newIndex));
    }

    @Override
    public int getColumnCount() {
        return visibleColumns.size();
    }

    @Override
    public TableColumn getColumn(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= visibleColumns.size()) {
            // Out of range returns null instead of throwing, so callers must check for null.
            return null;
        }
        return visibleColumns.get(columnIndex);
    }

    @Override
    public int getColumnIndex(Object columnIdentifier) {
        if (columnIdentifier == null) {
            throw new IllegalArgumentException("Identifier is null");
        }

        // Only visible columns are searched; a hidden column yields -1 even though it exists in
        // allColumns.
        for (int i = 0; i < visibleColumns.size(); ++i) {
            TableColumn column = visibleColumns.get(i);
            if (columnIdentifier.equals(column.getIdentifier())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Enumeration<TableColumn> getColumns() {
        return visibleColumns.toEnumeration();
    }

    @Override
    public int getColumnMargin() {
        return columnMargin;
    }

    @Override
    public void setColumnMargin(int newMargin) {
        if (newMargin != columnMargin) {
            columnMargin = newMargin;
            fireColumnMarginChanged();
        }
    }

    @Override
    public int getColumnIndexAtX(int xPosition) {
        if (xPosition < 0) {
            return -1;
        }

        int x = 0;
        for (int i = 0; i < visibleColumns.size(); ++i) {
            TableColumn column = visibleColumns.get(i);
            x += column.getWidth();
            // Widths are summed left to right; with widths 50 and 100, x = 60 falls in column 1
            // because 50 is not greater than 60 but 150 is.
            if (x > xPosition) {
                return i;
            }
        }

        // -1 is returned for positions past the last column's right edge.
        return -1;
    }

    @Override
    public int getTotalColumnWidth() {
        if (totalColumnWidth == -1) {
            totalColumnWidth = 0;
            for (TableColumn column : visibleColumns.asList()) {
                totalColumnWidth += column.getWidth();
            }
        }
        return totalColumnWidth;
    }

    @Override
    public void setColumnSelectionAllowed(boolean flag) {
        // Column selection is always disabled
    }

    @Override
    public boolean getColumnSelectionAllowed() {
        return false;
    }

    @Override
    public int[] getSelectedColumns() {
        // Column selection disabled
        return new int[0];
    }

    @Override
    public int getSelectedColumnCount() {
        // Column selection disabled
        return 0;
    }

    @Override
    public void setSelectionModel(ListSelectionModel newModel) {
        // A null model is rejected, but any other model is ignored; getSelectionModel always
        // returns the internal one.
        if (newModel == null) {
            throw new IllegalArgumentException("Cannot set a null SelectionModel");
        }
        // The given model is ignored
    }

    @Override
    public ListSelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public void addColumnModelListener(TableColumnModelListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeColumnModelListener(TableColumnModelListener listener) {
        listeners.remove(listener);
    }

    // ===== Additional Methods for Column Configuration =====

    /**
     * Sets the visibility of a column.
     *
     * @param column The column to modify.
     * @param visible true to show the column, false to hide it.
     */
    public void setVisible(TableColumn column, boolean visible) {
        // Visibility is looked up in the set, so no list scan is needed to find a no-op call.
        boolean isVisible = visibleColumns.contains(column);
        if (visible == isVisible) {
            return; // no state change
        }

        if (visible) {
            // Add the column into visibleColumns, at an index consistent with
            // our list of complete columns (i.e. find a sound index in
            // visibleColumns at
            // which to place the column).
            int insertIndex = findVisibleInsertionIndex(column);
            // The insertion index is taken from allColumns' order so a shown column returns to its
            // relative place.
            visibleColumns.add(insertIndex, column);
            fireColumnAdded(new TableColumnModelEvent(this, insertIndex, insertIndex));
        } else {
            // Remove column from visible list
            int columnIndex = visibleColumns.indexOf(column);
            // The column must already be a member of this model; a column outside the visible list
            // would give index -1 and make the list remove throw.
            visibleColumns.remove(columnIndex);
            if (selectionModel != null) {
                selectionModel.removeIndexInterval(columnIndex, columnIndex);
            }
            fireColumnRemoved(new TableColumnModelEvent(this, columnIndex, columnIndex));
        }

        invalidateWidthCache();
    }

    /**
     * Checks if a column is visible.
     *
     * @param column The column to check.
     * @return true if the column is visible, false otherwise.
     */
    public boolean isVisible(TableColumn column) {
        return visibleColumns.contains(column);
    }

    /**
     * Returns the full list of all available columns.
     *
     * @return An unmodifiable list of all columns.
     */
    public List<TableColumn> getAllColumns() {
        return Collections.unmodifiableList(allColumns);
    }

    /**
     * Finds the column, visible or hidden, that shows the given table model column.
     *
     * @param modelIndex The table model index.
     * @return The column, or null if there is none.
     */
    public TableColumn getColumnByModelIndex(int modelIndex) {
        for (TableColumn column : allColumns) {
            if (column.getModelIndex() == modelIndex) {
                return column;
            }
        }
        return null;
    }

    /**
     * Adds a visible column for a table model column added after construction, such as a custom
     * column.
     *
     * @param modelIndex The table model index of the new column.
     */
    public void addModelColumn(int modelIndex) {
        TableColumn tableColumn = new TableColumn(modelIndex);
        tableColumn.setHeaderValue(tableModel.getColumnName(modelIndex));
        tableColumn.setPreferredWidth(tableModel.getPreferredColumnWidth(modelIndex));
        tableColumn.setIdentifier(tableModel.getUniqueIdentifier(modelIndex));
        addColumn(tableColumn);
    }

    /**
     * Resets to default visible columns.
     */
    public void resetToDefaults() {
        // Clear all visible columns
        while (!visibleColumns.isEmpty()) {
            // Columns are removed from the end so each event index is still valid at the moment it
            // is fired.
            int lastIndex = visibleColumns.size() - 1;
            visibleColumns.remove(lastIndex);
            fireColumnRemoved(new TableColumnModelEvent(this, lastIndex, lastIndex));
        }

        // Add default visible columns in order
        for (TableColumn defaultColumn : defaultVisibleColumns) {
            // Defaults are re-added in construction order, which discards any reordering done
            // through moveColumn. A default column that was removed stays out, and one that was
            // replaced by a column with the same model index is shown through that column.
            TableColumn column = getColumnByModelIndex(defaultColumn.getModelIndex());
            if (column == null) {
                continue;
            }
            visibleColumns.add(column);
            int index = visibleColumns.size() - 1;
            fireColumnAdded(new TableColumnModelEvent(this, index, index));
        }

        invalidateWidthCache();
    }

    /**
     * Finds a reasonable index in visibleColumns to insert a column.
     */
    private int findVisibleInsertionIndex(TableColumn column) {
        // A column not in allColumns gives -1, so the scan starts at 0 and the column lands before
        // the first visible column.
        int completeIndex = allColumns.indexOf(column);

        // Find the next visible column after this one in allColumns
        for (int i = completeIndex + 1; i < allColumns.size(); i++) {
            TableColumn nextColumn = allColumns.get(i);
            int visibleIndex = visibleColumns.indexOf(nextColumn);
            if (visibleIndex != -1) {
                // The column goes just before the nearest visible column that follows it in
                // allColumns order.
                return visibleIndex;
            }
        }

        // If no next visible column found, add at the end
        return visibleColumns.size();
    }

    // ===== Event Firing Methods =====

    private void fireColumnAdded(TableColumnModelEvent e) {
        // Iterate over a copy to allow concurrent listener modifications
        for (TableColumnModelListener listener : new ArrayList<>(listeners)) {
            listener.columnAdded(e);
        }
    }

    private void fireColumnRemoved(TableColumnModelEvent e) {
        // Iterate over a copy to allow concurrent listener modifications
        for (TableColumnModelListener listener : new ArrayList<>(listeners)) {
            listener.columnRemoved(e);
        }
    }

    private void fireColumnMoved(TableColumnModelEvent e) {
        // Iterate over a copy to allow concurrent listener modifications
        for (TableColumnModelListener listener : new ArrayList<>(listeners)) {
            listener.columnMoved(e);
        }
    }

    private void fireColumnMarginChanged() {
        // Iterate over a copy to allow concurrent listener modifications
        for (TableColumnModelListener listener : new ArrayList<>(listeners)) {
            listener.columnMarginChanged(columnMarginChangeEvent);
        }
    }

    // ===== PropertyChangeListener Implementation =====

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();

        // Both width and preferred width changes fire a margin-changed event, which is what makes
        // the table header and body re-layout.
        if ("width".equals(propertyName) || "preferredWidth".equals(propertyName)) {
            invalidateWidthCache();
            // Notify listeners that the width of a table column has changed
            fireColumnMarginChanged();
        }
    }

    /**
     * Sets a callback to be executed after column operations that might affect
     * renderers.
     *
     * @param callback The callback to execute, or null to clear.
     */
    public void setStateRestorationCallback(Runnable callback) {
        this.stateRestorationCallback = callback;
    }

    /**
     * Restores RequestTableHeaderRenderer for all columns.
     */
    private void restoreHeaderRenderers() {
        for (TableColumn column : allColumns) {
            if (!(column.getHeaderRenderer() instanceof RequestTableHeaderRenderer)) {
                // A new renderer instance is created only for columns whose renderer was replaced
                // by another type.
                column.setHeaderRenderer(new RequestTableHeaderRenderer());
            }
        }
    }

    /**
     * Disposes the column model and removes all listeners.
     * <p>
     * Call this when the model is no longer needed to prevent memory leaks.
     */
    public void dispose() {
        // Remove all PropertyChangeListeners
        for (TableColumn column : allColumns) {
            // Columns already removed by removeColumn were detached then.
            column.removePropertyChangeListener(this);
        }

        // Clear all listeners (WeakHashMap will automatically handle garbage
        // collection)
        listeners.clear();
    }
}
