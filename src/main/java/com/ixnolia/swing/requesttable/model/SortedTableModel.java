package com.ixnolia.swing.requesttable.model;

import javax.swing.table.TableModel;

/**
 * Table model that reports its current sort; column indexes are model indexes, not view indexes.
 */
public interface SortedTableModel extends TableModel {
    /**
     * Returns true if the column is sortable.  If this is the case, then this
     * column may be used as the sorted column.
     *
     * @param modelColumn the zero-based column in the model (not the view)
     * @return true if sortable
     */
    public boolean isSortable(int modelColumn);

    /**
     * Returns the model index of the primary sort column.
     *
     * @return the column index
     */
    public int getPrimarySortColumnIndex();

    /**
     * Returns true if the current sort is ascending.
     *
     * @return true if the current sort is ascending
     */
    public boolean isSortAscending();

}
