/*
 * Table column headed "URL" that shows each row's URL string and sorts it case-insensitively.
 */
package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.Comparator;

public class UrlColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, String> {
    public UrlColumn() {
        super("URL", 300);
    }

    @Override
    public String getValue(R rowObject) {
        return rowObject.getUrl();
    }

    @Override
    public Class<String> getColumnClass() {
        return String.class;
    }

    @Override
    public Comparator<String> getComparator() {
        return String.CASE_INSENSITIVE_ORDER;
    }
}
