/*
 * Table column headed "Response Time" whose cell value is each row's response time, read directly
 * from the row object with no conversion or caching.
 */
package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

public class ResponseTimeColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, Long> {
    public ResponseTimeColumn() {
        super("Response Time", 120);
    }

    @Override
    public Long getValue(R rowObject) {
        return rowObject.getResponseTime();
    }

    /**
     * Matches the Long value type that the class declares in its generic parameters.
     */
    @Override
    public Class<Long> getColumnClass() {
        return Long.class;
    }
}
