package com.ixnolia.swing.requesttable.columns;

import java.util.Comparator;

import javax.swing.table.TableCellRenderer;

/**
 * Defines the contract for dynamic table columns.
 * <p>
 * This interface establishes which properties can be dynamically extracted
 * from table rows, including type information,
 * presentation attributes, and visualization preferences.
 * </p>
 * <p>
 * Column implementations define:
 * <ul>
 *   <li>Display name and description</li>
 *   <li>Output data type</li>
 *   <li>Value extraction logic</li>
 *   <li>Preferred width</li>
 *   <li>Optional custom renderers</li>
 *   <li>Optional comparator for sorting</li>
 * </ul>
 *
 * @param <ROW> The type of row object.
 * @param <COLUMN> The type of value extracted from the column.
 */
public interface DynamicTableColumn<ROW, COLUMN> {

    /**
     * Returns the unique column name.
     *
     * @return The internal identifier name of the column.
     */
    String getColumnName();

    /**
     * Returns the column display name.
     *
     * @return The name displayed in table headers.
     */
    String getColumnDisplayName();

    /**
     * Returns a user-friendly description of the column.
     *
     * @return The column description, or null.
     */
    String getColumnDescription();

    /**
     * Returns the data type of the values contained in this column.
     *
     * @return The data type class (e.g., String.class, Integer.class).
     */
    Class<COLUMN> getColumnClass();

    /**
     * Specifies the type of row object this column supports.
     *
     * @return The row class type.
     */
    Class<ROW> getSupportedRowType();

    /**
     * Extracts the value for this column from a given row.
     *
     * @param rowObject The row object from which to extract the value.
     * @return The value for this column.
     * @throws IllegalArgumentException If the row is invalid or cannot be processed.
     */
    COLUMN getValue(ROW rowObject) throws IllegalArgumentException;

    /**
     * Returns the preferred column width in pixels.
     *
     * @return The preferred width.
     */
    int getColumnPreferredWidth();

    /**
     * Returns a custom table cell renderer for this column.
     * <p>
     * Returns null by default, using the table's default renderer.
     *
     * @return The custom cell renderer, or null for the default.
     */
    default TableCellRenderer getColumnRenderer() {
        // Null is returned so that a column only pays for a renderer when it declares one.
        return null;
    }

    /**
     * Returns a custom table header renderer for this column.
     * <p>
     * Returns null by default, using the table's default renderer.
     *
     * @return The custom header renderer, or null for the default.
     */
    default TableCellRenderer getHeaderRenderer() {
        // The column model used here installs its own header renderer on every column, so this
        // value may not be the one shown.
        return null;
    }

    /**
     * Returns a custom comparator for sorting this column.
     * <p>
     * Returns null by default, using the natural ordering of the column type.
     *
     * @return The custom comparator, or null for the default.
     */
    default Comparator<COLUMN> getComparator() {
        // A null comparator leaves sorting to the table's sorter, which needs getColumnClass to
        // name a comparable type for the ordering to be natural.
        return null;
    }

    /**
     * Returns the unique identifier of the column.
     * <p>
     * By default, this is identical to {@link #getColumnName()}.
     *
     * @return The unique column identifier.
     */
    default String getUniqueIdentifier() {
        // Overriding getColumnName without overriding this also changes the identifier, which the
        // column model matches with equals() in getColumnIndex.
        return getColumnName();
    }
}
