/*
 * Orders table rows by the value that one column of a DynamicColumnTableModel extracts from each
 * row, for use as a sort comparator. compare delegates to compareByColumn and flips the sign for
 * descending order. compareByColumn uses the column's own comparator first, then natural ordering,
 * then the values' text.
 */
package com.ixnolia.swing.requesttable;

import com.ixnolia.swing.requesttable.column.DynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.model.DynamicColumnTableModel;

import java.util.Comparator;

public class RequestRowComparator<R extends SimpleRequestRowObject> implements Comparator<R> {
    private final DynamicColumnTableModel<R> tableModel;
    private final int columnIndex;
    private final boolean ascending;
    
    public RequestRowComparator(DynamicColumnTableModel<R> tableModel, int columnIndex, boolean ascending) {
        this.tableModel = tableModel;
        this.columnIndex = columnIndex;
        this.ascending = ascending;
    }
    
    @Override
    public int compare(R o1, R o2) {
        int result = compareByColumn(o1, o2);
        // Negating the result puts larger values first when descending; nulls then come before
        // non-null values too, because their ±1 is negated as well.
        return ascending ? result : -result;
    }
    
    private int compareByColumn(R o1, R o2) {
        // An index outside the model's current columns, such as -1, makes every pair compare
        // equal, so all rows tie.
        if (columnIndex < 0 || columnIndex >= tableModel.getColumnCount()) {
            return 0;
        }
        
        DynamicTableColumn<R, ?> column = tableModel.getColumn(columnIndex);
        Object value1 = column.getValue(o1);
        Object value2 = column.getValue(o2);
        
        // Null values sort after non-null values
        if (value1 == null && value2 == null) return 0;
        if (value1 == null) return 1;
        if (value2 == null) return -1;
        
        Comparator<Object> comparator = (Comparator<Object>) column.getComparator();
        if (comparator != null) {
            return comparator.compare(value1, value2);
        }
        
        if (value1 instanceof Comparable) {
            // Raw cast: value2 must be a type that value1's compareTo accepts, or compareTo may
            // throw ClassCastException.
            return ((Comparable) value1).compareTo(value2);
        }
        
        // Last resort for values with no column comparator and no natural order: they are compared
        // by their toString text, in lexicographic order.
        return value1.toString().compareTo(value2.toString());
    }
}
