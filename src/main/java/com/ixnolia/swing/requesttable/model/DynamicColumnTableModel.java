package com.ixnolia.swing.requesttable.model;

import com.ixnolia.swing.requesttable.column.DynamicTableColumn;
import com.ixnolia.swing.requesttable.column.TableColumnDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose columns come from a descriptor; the column list defines model indexes, so any
 * change to it must fire a structure change.
 */
public abstract class DynamicColumnTableModel<ROW> extends AbstractTableModel implements RowObjectTableModel<ROW>, VariableColumnTableModel {
    private final TableColumnDescriptor<ROW> columnDescriptor;

    // if this list changes, the table needs to be structured changed via a call to fireTableStructureChanged()
    protected List<DynamicTableColumn<ROW, ?>> tableColumns = new ArrayList<>();

    /**
     * Subset of tableColumns marked as default; membership is checked by equals, not by position.
     */
    private List<DynamicTableColumn<ROW, ?>> defaultTableColumns = new ArrayList<>();

    public DynamicColumnTableModel(TableColumnDescriptor<ROW> columnDescriptor) {
        this.columnDescriptor = Objects.requireNonNull(columnDescriptor, "columnDescriptor cannot be null");
        // Runs in the constructor, so subclass overrides and fields are not yet available when the
        // descriptor is read.
        loadDefaultTableColumns();
    }

    private void loadDefaultTableColumns() {
        List<DynamicTableColumn<ROW,?>> allColumns = columnDescriptor.getAllColumns();
        // Every descriptor column, shown or hidden at first, is a default column, so only columns
        // added later count as custom; visibility is decided later by the view.
        defaultTableColumns.addAll(allColumns);
        tableColumns.addAll(allColumns);
    }

    /**
     * Gets this model's column descriptor.
     *
     * @return the column descriptor
     */
    protected TableColumnDescriptor<ROW> getTableColumnDescriptor() {
        return columnDescriptor;
    }

    /**
     * Adds a table column.
     * <p>
     * <b>Note:</b> use this method to modify the view after construction time
     *
     * @param column the column to add
     */
    protected void addTableColumn(DynamicTableColumn<ROW, ?> column) {
        addTableColumn(column, tableColumns.size(), false);
    }

    /**
     * Adds a table column at a given position.
     * <p>
     * <b>Note:</b> use this method to modify the view after construction time
     *
     * @param column the column to add
     * @param index the index at which to add the column
     * @param isDefault true signaling this is a default column
     */
    protected void addTableColumn(DynamicTableColumn<ROW, ?> column, int index, boolean isDefault) {
        // An out-of-range index appends rather than throws, so -1 is a convenient way to mean "at
        // the end".
        if (index < 0 || index > tableColumns.size()) {
            index = tableColumns.size();
        }

        tableColumns.add(index, column);
        if (isDefault) {
            defaultTableColumns.add(column);
        }
        fireTableStructureChanged();
    }

    /**
     * Removes the given column from the column list
     * <p>
     * <b>Note:</b> use this method to modify the view after construction time
     *
     * @param column the column to remove
     */
    protected void removeTableColumn(DynamicTableColumn<ROW, ?> column) {
        // Removing a column that is not present still fires a structure change.
        defaultTableColumns.remove(column);
        tableColumns.remove(column);
        fireTableStructureChanged();
    }

    /**
     * Retrieves the {@link DynamicTableColumn} at the given zero-based model
     * column index.
     *
     * @param index the zero-based model column index
     * @return the column having the given model column index
     */
    public DynamicTableColumn<ROW, ?> getColumn(int index) {
        return tableColumns.get(index);
    }

    /**
     * Returns the column index of the given {@link DynamicTableColumn}.  If the given column does not exist
     * in this model, then -1 is returned.
     *
     * @param column the column for which to find the index, which may be null
     * @return the index; -1 if the column does not exist
     */
    public int getColumnIndex(DynamicTableColumn<ROW, ?> column) {
        return tableColumns.indexOf(column);
    }

    /**
     * Returns the column index of the given {@link DynamicTableColumn} class.  If the given column
     * class does not exist in this model, then -1 is returned.
     *
     * @param columnClass the column class for which to find the index
     * @return the index; -1 if the column does not exist
     */
    public int getColumnIndex(Class<?> columnClass) {

        // Matches the exact runtime class only; a subclass of columnClass does not match, and the
        // first match wins.
        for (int i = 0; i < tableColumns.size(); i++) {
            if (tableColumns.get(i).getClass().equals(columnClass)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public final int getColumnCount() {
        return tableColumns.size();
    }

    @Override
    public final String getColumnName(int columnIndex) {
        // Out-of-range indexes yield null here and in the getters below, instead of throwing as
        // getColumn does.
        if (columnIndex < 0 || columnIndex >= tableColumns.size())
            return null;

        DynamicTableColumn<ROW, ?> column = tableColumns.get(columnIndex);
        return column.getColumnName();
    }

    @Override
    public final Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= tableColumns.size())
            return null;

        DynamicTableColumn<ROW, ?> column = tableColumns.get(columnIndex);
        return column.getColumnClass();
    }

    @Override
    public final Object getColumnValueForRow(ROW rowObject, int columnIndex) {
        // A null row gives a null cell value before the index is checked.
        if (rowObject == null)
            return null;

        if (columnIndex < 0 || columnIndex >= tableColumns.size())
            return null;

        DynamicTableColumn<ROW, ?> column = tableColumns.get(columnIndex);
        return column.getValue(rowObject);
    }

    @Override
    public String getColumnDisplayName(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= tableColumns.size())
            return null;

        DynamicTableColumn<ROW, ?> column = tableColumns.get(columnIndex);
        return column.getColumnName();
    }

    @Override
    public String getColumnDescription(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= tableColumns.size())
            return null;

        DynamicTableColumn<ROW, ?> column = tableColumns.get(columnIndex);
        return column.getColumnDescription();
    }

    @Override
    public String getUniqueIdentifier(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= tableColumns.size())
            return null;

        DynamicTableColumn<ROW, ?> column = tableColumns.get(columnIndex);
        return column.getUniqueIdentifier();
    }

    @Override
    public int getDefaultColumnCount() {
        return defaultTableColumns.size();
    }

    @Override
    public boolean isDefaultColumn(int modelIndex) {
        if (modelIndex < 0 || modelIndex >= tableColumns.size()) {
            return false;
        }

        DynamicTableColumn<ROW, ?> column = tableColumns.get(modelIndex);
        // A column counts as default only if it was listed by the descriptor or added with
        // isDefault true.
        return defaultTableColumns.contains(column);
    }

    @Override
    public boolean isVisibleByDefault(int modelIndex) {
        if (modelIndex < 0 || modelIndex >= tableColumns.size()) {
            return false;
        }

        DynamicTableColumn<ROW, ?> column = tableColumns.get(modelIndex);
        TableColumnDescriptor<ROW> descriptor = getTableColumnDescriptor();
        // Unlike isDefaultColumn, this defers to the descriptor, so columns added later with
        // isDefault true can still report false.
        return descriptor.isVisibleByDefault(column);
    }

    public int getPreferredColumnWidth(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= tableColumns.size()) {
            // -1 signals an invalid index, not a width.
            return -1;
        }

        return tableColumns.get(columnIndex).getColumnPreferredWidth();
    }

    /**
     * Clears both lists without firing a structure change; the model has no columns afterwards.
     */
    public void dispose() {
        tableColumns.clear();
        defaultTableColumns.clear();
    }
}
