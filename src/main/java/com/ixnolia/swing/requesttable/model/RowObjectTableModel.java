package com.ixnolia.swing.requesttable.model;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * A {@link TableModel} that uses a backing list of data objects.
 * 
 * @param <T> the type of your row objects
 */
public interface RowObjectTableModel<T> extends TableModel {

    /**
     * Name of the model, as reported to callers.
     */
    public String getName();

    /**
     * Returns the row object at the given row.
     *
     * @param row the row
     * @return the data object
     * @see #getModelData()
     */
    public abstract T getRowObject(int row);

    /**
     * Returns the index of the specified row within the tables model. This will return 
     * {@code -1} if the given row object does not exist in this model.
     * 
     * @param rowObject the row object of interest
     * 
     * @return the position of the row in the model, -1 if it's not found
     */
    public int getRowIndex(T rowObject);

    /**
     * Returns the list of data displayed in this model.
     * @return the data
     */
    public List<T> getModelData();

    /**
     * Returns the value for the cell at <code>columnIndex</code> and <code>rowIndex</code>.
     *
     * @param row the data object that represents the row
     * @param column the column index field
     * @return the value
     */
    public Object getColumnValueForRow(T row, int column);

    /**
     * Sends a <code>tableChanged</code> notification after the data object
     * has changed.
     * <p>
     * <B>Note:</B> This is a convenience
     * method that fires a TableDataChanged event with parameters that
     * denote a change to all the data rows.
     */
    public void fireTableDataChanged();

}
