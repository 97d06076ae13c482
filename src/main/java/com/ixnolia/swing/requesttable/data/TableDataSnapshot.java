package com.ixnolia.swing.requesttable.data;

import com.ixnolia.swing.requesttable.RequestTableFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Snapshot of table data with an optional source snapshot it was derived from
 * by filter/sort operations
 *
 * @param <R> The type of SimpleRequestRowObject in the data
 */
public final class TableDataSnapshot<R extends SimpleRequestRowObject> {
    private final List<R> data;
    private final TableDataSnapshot<R> source;
    private final SortInfo<R> sortInfo;
    private final FilterInfo filterInfo;

    private TableDataSnapshot(List<R> data, SortInfo<R> sortInfo, FilterInfo filterInfo, TableDataSnapshot<R> source) {
        // The list is copied, so later changes to the caller's list do not reach the snapshot.
        this.data = new ArrayList<>(data);
        this.sortInfo = sortInfo;
        this.filterInfo = filterInfo;
        this.source = source;
    }

    public static <R extends SimpleRequestRowObject> TableDataSnapshot<R> createRoot(List<R> data) {
        return new TableDataSnapshot<>(Objects.requireNonNull(data, "Data cannot be null"), null, null, null);
    }

    public static <R extends SimpleRequestRowObject> TableDataSnapshot<R> createFiltered(TableDataSnapshot<R> parent, List<R> filteredData, FilterInfo filter) {
        Objects.requireNonNull(parent, "Parent cannot be null");
        return new TableDataSnapshot<>(
            Objects.requireNonNull(filteredData, "Filtered data cannot be null"),
            parent.sortInfo,
            Objects.requireNonNull(filter, "Filter cannot be null"),
            parent
        );
    }

    public static <R extends SimpleRequestRowObject> TableDataSnapshot<R> createSorted(TableDataSnapshot<R> source, List<R> sortedData, SortInfo<R> sort) {
        Objects.requireNonNull(source, "Source cannot be null");
        return new TableDataSnapshot<>(
            Objects.requireNonNull(sortedData, "Sorted data cannot be null"),
            Objects.requireNonNull(sort, "Sort cannot be null"),
            source.filterInfo,
            source.source
        );
    }

    public void insert(R value) {
        // Changes are passed down to every source first, so the root keeps each row even when this
        // level filters it out.
        if (source != null) {
            source.insert(value);
        }
        if (!passesFilter(value)) {
            return;
        }

        if (!isSorted()) {
            data.add(value);
            return;
        }

        Comparator<R> comparator = sortInfo.getComparator();
        // Binary search is valid only while data stays in the comparator's order, which insert
        // keeps by placing new rows at the found position.
        int index = Collections.binarySearch(data, value, comparator);
        if (index < 0) {
            // Not found, insert at the calculated position
            index = -index - 1;
            data.add(index, value);
        } else {
            final R existing = data.get(index);
            // insert if not equal based on object equality
            if (!Objects.equals(value, existing)) {
                data.add(index, value);
            }
        }
    }

    public boolean remove(R value) {
        if (source != null) {
            source.remove(value);
        }
        // Without sorting, remove uses equals and drops the first equal row.
        if (!isSorted()) {
            return data.remove(value);
        }

        // indexOf finds the row itself among rows that compare equal. A row whose sorted value
        // changed since it was placed is not where the search looks, so it is then removed by a
        // plain search.
        int index = indexOf(value);
        if (index >= 0) {
            data.remove(index);
            return true;
        }
        return data.remove(value);
    }

    /**
     * A new filter is built from the stored settings on each call, so every inserted row pays that
     * setup cost.
     */
    private boolean passesFilter(R value) {
        if (filterInfo == null) return true;
        @SuppressWarnings("unchecked")
        RequestTableFilter<R> filter = new RequestTableFilter<>(
                filterInfo.getFilterText(),
                filterInfo.isCaseSensitive(),
                filterInfo.isRegex(),
                filterInfo.getTableModel()
        );
        return filter.test(value);
    }

    public int size() {
        return data.size();
    }

    public R get(int index) {
        return data.get(index);
    }

    /**
     * Clears only this level; sources keep their rows.
     */
    public void clear() {
        data.clear();
    }

    public List<R> getData() {
        // A read-only view backed by the live list, so it shows later inserts and removes.
        return Collections.unmodifiableList(data);
    }

    public SortInfo<R> getSortInfo() {
        return sortInfo;
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public TableDataSnapshot<R> getSource() {
        return source;
    }

    public boolean isSorted() {
        return sortInfo != null;
    }

    public boolean isFiltered() {
        return filterInfo != null;
    }

    /**
     * Follows source links to the snapshot with no source, which holds all inserted rows.
     */
    public TableDataSnapshot<R> getRoot() {
        TableDataSnapshot<R> current = this;
        while (current.source != null) {
            current = current.source;
        }
        return current;
    }

    /**
     * Finds the index of a row object in this snapshot's data.
     * For sorted datasets, uses binary search with the sort's comparator for efficiency.
     * For unsorted datasets, uses linear search with equals().
     *
     * @param value the row object to find
     * @return the index of the row object in the data; if not found, -1 for unsorted data
     *         or a negative insertion point, as binary search gives, for sorted data
     */
    public int indexOf(R value) {
        if (isSorted()) {
            Comparator<R> comparator = sortInfo.getComparator();
            // With equal keys the search finds any of them; such rows lie next to it, so the
            // object itself is looked for among them.
            int index = Collections.binarySearch(data, value, comparator);
            if (index < 0) {
                return index;
            }
            int first = index;
            while (first > 0 && comparator.compare(data.get(first - 1), value) == 0) {
                first--;
            }
            for (int i = first; i < data.size() && comparator.compare(data.get(i), value) == 0; i++) {
                if (data.get(i) == value) {
                    return i;
                }
            }
            return -first - 1;
        } else {
            // Linear search using equals for unsorted data
            for (int i = 0; i < data.size(); i++) {
                // Calls equals on the argument, so a null value throws here.
                if (value.equals(data.get(i))) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public String toString() {
        return "TableDataSnapshot{" +
               "size=" + data.size() +
               ", sorted=" + isSorted() +
               ", filtered=" + isFiltered() +
               ", hasSource=" + (source != null) +
               '}';
    }
}
