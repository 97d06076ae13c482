/*
 * Holds the settings of one text filter: the text, whether case matters, whether it is a regex,
 * and the table model it applies to. TableDataSnapshot reads these four values back to build a
 * RequestTableFilter for each inserted row, so a snapshot's filter is rebuilt from them rather
 * than kept as an object.
 */
package com.ixnolia.swing.requesttable.data;

import com.ixnolia.swing.requesttable.RequestTableModel;

import java.util.Objects;

/**
 * Immutable record of filter configuration and text
 * Supports text, regex, and case-sensitive filtering
 */
public final class FilterInfo {
    private final String filterText;
    private final boolean caseSensitive;
    private final boolean regex;
    private final RequestTableModel tableModel;

    /**
     * No argument is checked, so filterText and tableModel may be null; equals and hashCode accept
     * that through Objects.equals and Objects.hash.
     */
    public FilterInfo(String filterText, boolean caseSensitive, boolean regex, RequestTableModel tableModel) {
        this.filterText = filterText;
        this.caseSensitive = caseSensitive;
        this.regex = regex;
        this.tableModel = tableModel;
    }

    public String getFilterText() {
        return filterText;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isRegex() {
        return regex;
    }

    public RequestTableModel getTableModel() {
        return tableModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterInfo that = (FilterInfo) o;
        return caseSensitive == that.caseSensitive &&
               regex == that.regex &&
               Objects.equals(filterText, that.filterText) &&
               Objects.equals(tableModel, that.tableModel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filterText, caseSensitive, regex, tableModel);
    }

    @Override
    public String toString() {
        // The table model is left out of this text even though equals compares it.
        return "FilterInfo{" +
               "filterText='" + filterText + '\'' +
               ", caseSensitive=" + caseSensitive +
               ", regex=" + regex +
               '}';
    }
}
