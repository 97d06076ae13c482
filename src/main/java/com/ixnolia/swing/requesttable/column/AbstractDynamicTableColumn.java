/*
 * Provides a base column that stores a required name and a preferred width and derives equality
 * from an identifier built from the concrete class and that name; subclasses supply the value type
 * and how a value is read from a row.
 */
package com.ixnolia.swing.requesttable.column;

import java.util.Comparator;
import java.util.Objects;

/**
 * An abstract implementation of {@link DynamicTableColumn} which overrides
 * {@link #equals(Object)} and {@link #hashCode()}
 *
 * @param <ROW>
 *           the type of row this column supports
 * @param <COLUMN_TYPE>
 *           the type which this column's input is displayed as
 */
public abstract class AbstractDynamicTableColumn<ROW, COLUMN_TYPE>
    implements DynamicTableColumn<ROW, COLUMN_TYPE> {
	private final String columnName;
	private final int preferredWidth;
	private String uniqueIdentifier;

	protected AbstractDynamicTableColumn(String columnName, int preferredWidth) {
		
		this.columnName = Objects.requireNonNull(columnName, "columnName cannot be null");
		
		this.preferredWidth = preferredWidth;
	}

	protected AbstractDynamicTableColumn(String tableColumnName) {
		this(tableColumnName, -1);
	}

	@Override
	public final String getColumnName() {
		return columnName;
	}

	@Override
	public final int getColumnPreferredWidth() {
		return preferredWidth;
	}

	@Override
	public final String getUniqueIdentifier() {
		if (uniqueIdentifier == null) {
			// Built on first use; for instance, a subclass pkg.HostColumn named "Host" yields
			// "pkg.HostColumn.Host".
			uniqueIdentifier = getClass().getName() + "." + columnName;
		}
		return uniqueIdentifier;
	}

	@Override
	public Comparator<COLUMN_TYPE> getComparator() {
		return null;
	}

	@Override
	public String getColumnDescription() {
		return columnName;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AbstractDynamicTableColumn<?, ?>)) {
			return false;
		}

		AbstractDynamicTableColumn<?, ?> other = (AbstractDynamicTableColumn<?, ?>) obj;
		// Because equality is by identifier, two instances of the same subclass with the same name
		// are equal, while different subclasses sharing a name are not; hashCode uses the same
		// string, so the two stay consistent.
		return getUniqueIdentifier().equals(other.getUniqueIdentifier());
	}

	@Override
	public final int hashCode() {
		return getUniqueIdentifier().hashCode();
	}

	@Override
	public String toString() {
		return columnName;
	}
}
