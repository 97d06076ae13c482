package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.Comparator;

/**
 * Column displaying the HTTP request method (GET, POST, PUT, DELETE, etc.).
 * <p>
 * Sorting is case-insensitive to ensure consistent ordering.
 */
public class MethodColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, String> {

    /**
     * Creates a new HTTP method column.
     * Default width is 80 pixels.
     */
    public MethodColumn() {
        // The constructor arguments are the header text and the preferred width in pixels.
        super("Method", 80);
    }

    /**
     * Returns the HTTP method of the request.
     *
     * @param rowObject The row object to extract the value from.
     * @return The HTTP method string.
     */
    @Override
    public String getValue(R rowObject) {
        // The method string is returned as stored, so display keeps the original case.
        return rowObject.getMethod();
    }

    /**
     * Returns String as the column class.
     *
     * @return The String class.
     */
    @Override
    public Class<String> getColumnClass() {
        return String.class;
    }

    /**
     * Returns a case-insensitive comparator for sorting HTTP methods.
     *
     * @return The string comparator ignoring case.
     */
    @Override
    public Comparator<String> getComparator() {
        // Case-insensitive order makes "get" and "GET" sort together even if rows record methods
        // in mixed case.
        return String.CASE_INSENSITIVE_ORDER;
    }
}
