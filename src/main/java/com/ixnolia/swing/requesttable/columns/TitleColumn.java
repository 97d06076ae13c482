/*
 * Table column headed "Title" that shows each row's title string and sorts it ignoring letter
 * case.
 */
package com.ixnolia.swing.requesttable.columns;

import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.Comparator;

public class TitleColumn<R extends SimpleRequestRowObject> extends AbstractDynamicTableColumn<R, String> {
    public TitleColumn() {
        super("Title", 200);
    }

    @Override
    public String getValue(R rowObject) {
        return rowObject.getTitle();
    }

    @Override
    public Class<String> getColumnClass() {
        return String.class;
    }

    /**
     * With this comparator "about" and "About" rank as equal, and "alpha" comes before "Beta",
     * which natural String order would reverse.
     */
    @Override
    public Comparator<String> getComparator() {
        return String.CASE_INSENSITIVE_ORDER;
    }
}
