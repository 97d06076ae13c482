/*
 * Table column headed "Status" that exposes each row's status as an Integer taken straight from
 * the row object.
 */
package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

public class StatusColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, Integer> {
    public StatusColumn() {
        super("Status", 80);
    }

    @Override
    public Integer getValue(R rowObject) {
        return rowObject.getStatus();
    }

    /**
     * Integer matches the value type declared in the class's generic parameters.
     */
    @Override
    public Class<Integer> getColumnClass() {
        return Integer.class;
    }
}
