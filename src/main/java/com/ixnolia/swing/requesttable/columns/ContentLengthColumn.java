package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

/**
 * Column displaying the length of the response content.
 * <p>
 * This column can be sorted numerically.
 */
public class ContentLengthColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, Integer> {

    /**
     * Creates a new Content-Length column.
     * Default width is 100 pixels.
     */
    public ContentLengthColumn() {
        // The constructor arguments are the header text and the preferred width in pixels.
        super("Length", 100);
    }

    /**
     * Returns the content length.
     *
     * @param rowObject The row object to extract the value from.
     * @return The response content length.
     */
    @Override
    public Integer getValue(R rowObject) {
        // The getter's result is passed through as is, so a null content length stays null in the
        // cell and in sorting.
        return rowObject.getContentLength();
    }

    /**
     * Returns Integer as the column class.
     *
     * @return The Integer class for numeric sorting.
     */
    @Override
    public Class<Integer> getColumnClass() {
        // Integer rather than String makes the default row sorter compare lengths numerically, so
        // 9 sorts before 10.
        return Integer.class;
    }
}
