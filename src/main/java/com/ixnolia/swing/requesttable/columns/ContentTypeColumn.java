package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.Comparator;

/**
 * Column displaying the HTTP response Content-Type header.
 * <p>
 * Sorting is case-insensitive to ensure consistent ordering.
 */
public class ContentTypeColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, String> {

    /**
     * Creates a new Content-Type column.
     * Default width is 150 pixels.
     */
    public ContentTypeColumn() {
        // The constructor arguments are the header text and the preferred width in pixels.
        super("Content-Type", 150);
    }

    /**
     * Returns the Content-Type header value.
     *
     * @param rowObject The row object to extract the value from.
     * @return The Content-Type header string.
     */
    @Override
    public String getValue(R rowObject) {
        // The header value is returned unchanged, with no trimming or lower-casing; only sorting
        // ignores case.
        return rowObject.getContentType();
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
     * Returns a case-insensitive comparator for sorting Content-Type values.
     *
     * @return The string comparator ignoring case.
     */
    @Override
    public Comparator<String> getComparator() {
        // Case-insensitive order keeps "text/html" and "Text/HTML" adjacent; ties between such
        // values keep no defined order.
        return String.CASE_INSENSITIVE_ORDER;
    }
}
