/*
 * Carries the sorted column index, the direction, and the comparator that TableDataSnapshot uses
 * for binary search when it inserts or looks up rows, so that snapshot's data must stay in this
 * comparator's order.
 */
package com.ixnolia.swing.requesttable.data;

import java.util.Comparator;
import java.util.Objects;

/**
 * Immutable record of sort configuration
 * Contains column index, sort direction, and comparator for efficient sorting
 *
 * @param <R> The type of SimpleRequestRowObject in the data
 */
public final class SortInfo<R extends SimpleRequestRowObject> {
    private final int columnIndex;
    private final boolean ascending;
    private final Comparator<R> comparator;

    public SortInfo(int columnIndex, boolean ascending, Comparator<R> comparator) {
        this.columnIndex = columnIndex;
        this.ascending = ascending;
        // A null comparator is refused because a sorted snapshot calls it directly in insert and
        // indexOf.
        this.comparator = Objects.requireNonNull(comparator, "Comparator cannot be null");
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public boolean isAscending() {
        return ascending;
    }

    public Comparator<R> getComparator() {
        return comparator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SortInfo<?> sortInfo = (SortInfo<?>) o;
        // Equality uses only the column index and direction, so two instances with the same column
        // and direction but different comparators are equal, and hashCode matches that.
        return columnIndex == sortInfo.columnIndex && ascending == sortInfo.ascending;
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnIndex, ascending);
    }

    @Override
    public String toString() {
        return "SortInfo{" +
               "columnIndex=" + columnIndex +
               ", ascending=" + ascending +
               '}';
    }
}
