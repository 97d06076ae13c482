package com.ixnolia.swing.requesttable.column;

import java.util.Comparator;

/**
 * Interface defining a column to be created in a table
 *
 * @param <ROW>
 *           the type of row which the column knows how to process
 * @param <COLUMN_TYPE>
 *           the type which the table column is displayed as
 */
public interface DynamicTableColumn<ROW, COLUMN_TYPE> {
	/**
	 * Gets the column name, which is also the default column description.
	 *
	 * @return the column name
	 */
	String getColumnName();

	/**
	 * Gets the column display class
	 *
	 * @return the class which this table column displays
	 */
	Class<COLUMN_TYPE> getColumnClass();

	/**
	 * Gets the preferred column display width (in pixels).
	 *
	 * @return the preferred display width
	 */
	int getColumnPreferredWidth();

	/**
	 * Gets the display value for the row supplied.
	 *
	 * @param t
	 *          The row to generate this value from
	 * @return the value
	 * @throws IllegalArgumentException
	 *            if the supplied row cannot be handled
	 */
	COLUMN_TYPE getValue(ROW t) throws IllegalArgumentException;

	/**
	 * Gets the unique identifier to use for this column.
	 *
	 * @return the unique identifier for this column
	 */
	String getUniqueIdentifier();

	/**
	 * Gets the {@code Comparator} for comparing values in this column.
	 *
	 * @return The comparator for this column, a {@code null} value indicates the
	 *         default comparator should be used
	 */
	default Comparator<COLUMN_TYPE> getComparator() {
		// Null tells the table to use its default sorting for this column.
		return null;
	}

	/**
	 * Gets this column's description.
	 *
	 * @return the description, which defaults to {@link #getColumnName()}
	 */
	default String getColumnDescription() {
		// Defaults to the name, so a column without a custom description shows its name as the
		// description.
		return getColumnName();
	}
}
