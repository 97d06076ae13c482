/*
 * Table column headed "Server" that shows each row's server string and sorts it without regard to
 * letter case.
 */
package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.Comparator;

public class ServerColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, String> {
    public ServerColumn() {
        super("Server", 150);
    }

    @Override
    public String getValue(R rowObject) {
        return rowObject.getServer();
    }

    @Override
    public Class<String> getColumnClass() {
        return String.class;
    }

    /**
     * Case-insensitive order makes, for example, "Apache" and "apache" compare equal and places
     * "b" before "C", which natural String order would reverse.
     */
    @Override
    public Comparator<String> getComparator() {
        return String.CASE_INSENSITIVE_ORDER;
    }
}
