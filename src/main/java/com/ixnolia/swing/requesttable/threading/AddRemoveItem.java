/*
 * Pairs a row object with the change to apply to it; queued items are later replayed on table
 * data.
 */
package com.ixnolia.swing.requesttable.threading;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

public final class AddRemoveItem<R extends SimpleRequestRowObject> {

	public enum Type {
		ADD,
		REMOVE,
		/**
		 * Applied as a remove then an insert of the same row.
		 */
		UPDATE
	}

	private final Type type;
	private final R rowObject;

	public AddRemoveItem(Type type, R rowObject) {
		this.type = type;
		this.rowObject = rowObject;
	}

	public Type getType() {
		return type;
	}

	public R getRowObject() {
		return rowObject;
	}

	@Override
	public String toString() {
		return "AddRemoveItem{" +
				"type=" + type +
				", rowObject=" + rowObject +
				'}';
	}
}
