package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.Comparator;

/**
 * Column displaying the request location.
 * <p>
 * Sorting is case-insensitive to ensure consistent ordering.
 */
public class LocationColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, String> {

    /**
     * Creates a new Location column.
     * Default width is 200 pixels.
     */
    public LocationColumn() {
        // The constructor arguments are the header text and the preferred width in pixels.
        super("Location", 200);
    }

    /**
     * Returns the request location.
     *
     * @param rowObject The row object to extract the value from.
     * @return The location string.
     */
    @Override
    public String getValue(R rowObject) {
        // The location is returned unchanged; any normalisation happens before it reaches the row.
        return rowObject.getLocation();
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
     * Returns a case-insensitive comparator for sorting location values.
     *
     * @return The string comparator ignoring case.
     */
    @Override
    public Comparator<String> getComparator() {
        // Case-insensitive order groups locations that differ only in letter case; relative order
        // within such a group is not defined here.
        return String.CASE_INSENSITIVE_ORDER;
    }
}
