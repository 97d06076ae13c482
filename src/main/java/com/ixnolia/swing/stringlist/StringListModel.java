package com.ixnolia.swing.stringlist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for displaying a list of strings with filtering support.
 * Single column "Value" displaying string items, searchable/filterable.
 */
public class StringListModel extends AbstractTableModel {

    // All data (never filtered)
    private final List<String> allData;

    // Currently filtered data for display
    private final List<String> filteredData;

    // Filter settings
    private String filterText = "";
    private boolean caseSensitive = false;
    private boolean regex = false;

    public StringListModel() {
        this.allData = new ArrayList<>();
        this.filteredData = new ArrayList<>();
    }

    @Override
    public int getRowCount() {
        return filteredData.size();
    }

    @Override
    public int getColumnCount() {
        return 1; // Single column
    }

    @Override
    public String getColumnName(int column) {
        return "Value";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows return null instead of throwing, which can happen when a view asks for
        // a row just after the list shrinks.
        if (rowIndex < 0 || rowIndex >= filteredData.size()) {
            return null;
        }
        return filteredData.get(rowIndex);
    }

    /**
     * Add a new row to the list.
     *
     * @param value the string value to add
     */
    public void addRow(String value) {
        // Null and empty values are dropped here, while addRows and setData take any value, nulls
        // included.
        if (value == null || value.isEmpty()) {
            return;
        }

        // Add to underlying data
        allData.add(value);

        // Re-apply filter to update filteredData and fire event
        applyFilter();
    }

    /**
     * Add multiple rows to the list.
     *
     * @param values list of string values to add
     */
    public void addRows(List<String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }

        allData.addAll(values);
        applyFilter();
    }

    /**
     * Set all data, replacing existing content.
     *
     * @param values list of values to set
     */
    public void setData(List<String> values) {
        allData.clear();
        if (values != null) {
            allData.addAll(values);
        }
        applyFilter();
    }

    /**
     * Get all data (unfiltered).
     *
     * @return copy of all data
     */
    public List<String> getData() {
        return new ArrayList<>(allData);
    }

    /**
     * Clear all data.
     */
    public void clear() {
        allData.clear();
        filteredData.clear();
        fireTableDataChanged();
    }

    /**
     * Remove rows at the specified view indices.
     * Removes from allData, not just filteredData.
     *
     * @param viewIndices array of view indices to remove
     */
    public void removeRows(int[] viewIndices) {
        if (viewIndices == null || viewIndices.length == 0) {
            return;
        }

        // Mark the selected rows of filteredData
        boolean[] toRemove = new boolean[filteredData.size()];
        for (int viewIndex : viewIndices) {
            if (viewIndex >= 0 && viewIndex < filteredData.size()) {
                toRemove[viewIndex] = true;
            }
        }

        // Remove from allData: filteredData holds allData's matching values in the same order, so
        // walking both pairs each row with its own entry, and equal strings in other rows stay
        int row = 0;
        for (Iterator<String> it = allData.iterator(); it.hasNext() && row < toRemove.length; ) {
            if (Objects.equals(it.next(), filteredData.get(row))) {
                if (toRemove[row]) {
                    it.remove();
                }
                row++;
            }
        }

        // Re-apply filter
        applyFilter();
    }

    /**
     * Set the filter for this model.
     *
     * @param text filter text (empty/null means no filter)
     * @param caseSensitive whether filter is case sensitive
     * @param regex whether filter text is regex
     */
    public void setFilter(String text, boolean caseSensitive, boolean regex) {
        this.filterText = (text == null) ? "" : text;
        this.caseSensitive = caseSensitive;
        this.regex = regex;
        applyFilter();
    }

    /**
     * Apply current filter settings to allData and populate filteredData.
     */
    private void applyFilter() {
        filteredData.clear();

        // An empty filter shows every value, nulls included; while a filter is set, null values
        // never match.
        if (filterText.isEmpty()) {
            // No filter, show all
            filteredData.addAll(allData);
        } else {
            // Apply filter
            for (String value : allData) {
                if (matches(value, filterText, caseSensitive, regex)) {
                    filteredData.add(value);
                }
            }
        }

        // Every change fires a full data-changed event, so the table resets its rows and selection
        // instead of receiving row-level updates.
        fireTableDataChanged();
    }

    /**
     * Check if a value matches the filter criteria.
     *
     * @param value       The string value to test
     * @param filter      The filter pattern
     * @param caseSensitive Whether the match is case sensitive
     * @param regex       Whether the filter is a regex
     * @return true if the value matches the filter
     */
    private boolean matches(String value, String filter, boolean caseSensitive, boolean regex) {
        if (value == null) {
            return false;
        }

        if (regex) {
            try {
                int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
                // The pattern is compiled again for each value; a filter that does not compile
                // falls back to a plain substring match, so a partly typed regex still filters.
                Pattern pattern = Pattern.compile(filter, flags);
                return pattern.matcher(value).find();
            } catch (PatternSyntaxException e) {
                // Invalid regex, fall back to substring
                return substringMatch(value, filter, caseSensitive);
            }
        } else {
            return substringMatch(value, filter, caseSensitive);
        }
    }

    /**
     * Simple substring matching.
     *
     * @param value         The string value to test
     * @param filter        The search text
     * @param caseSensitive Whether the match is case sensitive
     * @return true if value contains filter
     */
    private boolean substringMatch(String value, String filter, boolean caseSensitive) {
        if (caseSensitive) {
            return value.contains(filter);
        } else {
            // toLowerCase uses the default locale, so the case-insensitive match can give
            // different results in different locales.
            return value.toLowerCase().contains(filter.toLowerCase());
        }
    }

    /**
     * Dispose of model data and state
     */
    public void dispose() {
        allData.clear();
        // No event is fired, so a table still attached keeps showing its old row count until the
        // next change.
        filteredData.clear();
        
        // Reset filter state
        filterText = "";
        caseSensitive = false;
        regex = false;
    }
}
