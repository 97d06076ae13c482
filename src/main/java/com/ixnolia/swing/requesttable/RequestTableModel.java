/*
 * Table model for request rows that keeps two snapshots, all rows and the rows currently shown,
 * and serves the table's rows from the second. Adds, removes, updates, filtering and sorting are
 * handed to a TableUpdateManager, which delivers new snapshots through setModelState, expected to
 * run on the event thread, and each delivery fires a full table refresh. Reads such as getRowCount
 * and getValueAt therefore see the last delivered state. setSort also records the sort so that
 * getPrimarySortColumnIndex and isSortAscending can report it.
 */
package com.ixnolia.swing.requesttable;

import com.ixnolia.swing.requesttable.column.DynamicTableColumn;
import com.ixnolia.swing.requesttable.column.TableColumnDescriptor;
import com.ixnolia.swing.requesttable.data.FilterInfo;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.data.SortInfo;
import com.ixnolia.swing.requesttable.data.TableDataSnapshot;
import com.ixnolia.swing.requesttable.model.DynamicColumnTableModel;
import com.ixnolia.swing.requesttable.model.SortedTableModel;
import com.ixnolia.swing.requesttable.task.TaskMonitor;
import com.ixnolia.swing.requesttable.threading.AddRemoveItem;
import com.ixnolia.swing.requesttable.threading.TableUpdateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

public class RequestTableModel<R extends SimpleRequestRowObject> extends DynamicColumnTableModel<R> implements SortedTableModel {
    /**
     * Both snapshot fields are replaced wholesale by setModelState; the constructor starts them as
     * two separate empty roots.
     */
    private TableDataSnapshot<R> allData;
    private TableDataSnapshot<R> filteredData;
    private final TableUpdateManager<R> updateManager;
    private SortInfo<R> currentSortInfo = null;
    
    public RequestTableModel() {
        this(createDefaultDescriptor());
    }
    
    public RequestTableModel(TableColumnDescriptor<R> columnDescriptor) {
        super(columnDescriptor);
        
        this.allData = TableDataSnapshot.createRoot(new ArrayList<>());
        this.filteredData = TableDataSnapshot.createRoot(new ArrayList<>());
        
        TaskMonitor monitor = new TaskMonitor();
        
        // setModelState is passed as the manager's delivery callback, and reload then seeds the
        // manager with the empty all-rows snapshot.
        this.updateManager = new TableUpdateManager<>(monitor, this::setModelState);
        
        updateManager.reload(allData);
    }
    
    private static <R extends SimpleRequestRowObject> TableColumnDescriptor<R> createDefaultDescriptor() {
        return new RequestTableBuilder<R>()
            .withDefaultColumns()
            .buildDescriptor();
    }
    
    /**
     * The row is not added here; it becomes visible only once the manager delivers a new snapshot
     * through setModelState. Remove and update work the same way.
     */
    public void addRequest(R row) {
        updateManager.addRemove(new AddRemoveItem<>(AddRemoveItem.Type.ADD, row));
    }
    
    public void removeRequest(R row) {
        updateManager.addRemove(new AddRemoveItem<>(AddRemoveItem.Type.REMOVE, row));
    }
    
    public void updateRequest(R row) {
        updateManager.addRemove(new AddRemoveItem<>(AddRemoveItem.Type.UPDATE, row));
    }
    
    public void removeConditional(Predicate<R> predicate) {
        updateManager.removeConditional(predicate);
    }
    
    public void clearData() {
        // Pending jobs are cancelled before the snapshots are emptied in place; afterwards
        // filteredData and allData are the same object until the next setModelState.
        updateManager.cancelAllJobs();
        allData.clear();
        filteredData.clear();
        filteredData = allData;
        fireTableDataChanged();
    }
    
    public void setFilter(String queryText, boolean caseSensitive, boolean regex) {
        // This model is passed along with the query settings for use when the filter is evaluated.
        FilterInfo filterInfo = new FilterInfo(queryText, caseSensitive, regex, this);
        updateManager.filter(filterInfo);
    }
    
    public void setSort(int columnIndex, boolean ascending) {
        // The comparator reads values through this model at the time it runs, and the sort info is
        // stored before the job is queued, so the sort getters report the new sort at once.
        var comparator = new RequestRowComparator<>(this, columnIndex, ascending);
        var sortInfo = new SortInfo<>(columnIndex, ascending, comparator);
        this.currentSortInfo = sortInfo;
        updateManager.sort(sortInfo);
    }
    
    public boolean isBusy() {
        return updateManager.isBusy();
    }
    
    public void addCustomColumn(DynamicTableColumn<R, ?> column) {
        addTableColumn(column);
    }
    
    public void removeCustomColumn(DynamicTableColumn<R, ?> column) {
        removeTableColumn(column);
    }
    
    public DynamicTableColumn<R, ?> getCustomColumnByName(String columnName) {
        if (columnName == null) {
            return null;
        }
        for (int i = 0; i < getColumnCount(); i++) {
            // Only non-default columns are searched, names match ignoring case, the first match
            // wins, and null is returned when none matches.
            if (!isDefaultColumn(i)) {
                var col = getColumn(i);
                if (col.getColumnName().equalsIgnoreCase(columnName)) {
                    return col;
                }
            }
        }
        return null;
    }
    
    @Override
    public boolean isSortable(int columnIndex) {
        // Every existing column, custom ones included, is reported as sortable.
        return columnIndex >= 0 && columnIndex < getColumnCount();
    }
    
    @Override
    public int getPrimarySortColumnIndex() {
        // -1 means no sort has been set yet.
        return currentSortInfo != null ? currentSortInfo.getColumnIndex() : -1;
    }
    
    @Override
    public boolean isSortAscending() {
        return currentSortInfo != null && currentSortInfo.isAscending();
    }
    
    @Override
    public void dispose() {
        // The manager is disposed before the superclass disposes its own state.
        updateManager.dispose();
        super.dispose();
    }
    
    public void updateNow() {
        updateManager.updateNow();
    }
    
    public List<R> getAllRequests() {
        return allData.getData();
    }
    
    public List<R> getFilteredRequests() {
        return filteredData.getData();
    }
    
    public R getRequest(int row) {
        try {
            // Out-of-range indexes and any IndexOutOfBoundsException from the snapshot both yield
            // null instead of throwing.
            if (row < 0 || row >= this.filteredData.size()) {
                return null;
            }
            return this.filteredData.get(row);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
    
    private void setModelState(TableDataSnapshot<R> newAll, TableDataSnapshot<R> newFiltered) {
        // The assert is checked only when assertions are enabled; both fields are set before the
        // single refresh, so listeners see the new pair together.
        assert SwingUtilities.isEventDispatchThread() : "setModelState must be called on EDT";
        this.allData = newAll;
        this.filteredData = newFiltered;
        fireTableDataChanged();
    }
    
    @Override
    public int getRowCount() {
        return filteredData.size();
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            // Row indexes are positions in filteredData; an index the current snapshot lacks
            // yields null.
            R row = filteredData.get(rowIndex);
            return getColumnValueForRow(row, columnIndex);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
    
    @Override
    public R getRowObject(int viewRow) {
        if (viewRow < 0 || viewRow >= filteredData.size()) {
            return null;
        }
        try {
            return filteredData.get(viewRow);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
    
    @Override
    public int getRowIndex(R rowObject) {
        // Linear search using equals; returns -1 for a row that is not in the filtered set, for
        // example one that is filtered out or not yet delivered.
        return filteredData.getData().indexOf(rowObject);
    }
    
    @Override
    public List<R> getModelData() {
        // Returns only the filtered rows; getAllRequests gives the full set.
        return filteredData.getData();
    }
    
    @Override
    public String getName() {
        return "RequestTable";
    }
}
