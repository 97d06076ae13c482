package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

/**
 * Column displaying the request ID.
 * <p>
 * This column can be sorted numerically.
 */
public class IdColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, Integer> {

    /**
     * Creates a new ID column.
     * Default width is 50 pixels.
     */
    public IdColumn() {
        // The constructor arguments are the header text "#" and the preferred width in pixels.
        super("#", 50);
    }

    /**
     * Returns the request identifier.
     *
     * @param rowObject The row object to extract the value from.
     * @return The request identifier.
     */
    @Override
    public Integer getValue(R rowObject) {
        // The identifier is passed through unchanged; a null id stays null.
        return rowObject.getId();
    }

    /**
     * Returns Integer as the column class.
     *
     * @return The Integer class for numeric sorting.
     */
    @Override
    public Class<Integer> getColumnClass() {
        // Integer makes the sorter order ids numerically instead of as text, so 2 sorts before 10.
        return Integer.class;
    }
}
