/*
 * Collects table columns in call order, each flagged visible or hidden, and turns them into a
 * TableColumnDescriptor or into a RequestTable built from one. Callers chain withDefaultColumns
 * and withColumn in any order; that order is the order in which buildDescriptor hands the columns
 * to the descriptor. buildDescriptor reads the list again on each call, so it and build can be
 * called more than once.
 */
package com.ixnolia.swing.requesttable;

import com.ixnolia.swing.requesttable.column.DynamicTableColumn;
import com.ixnolia.swing.requesttable.column.TableColumnDescriptor;
import com.ixnolia.swing.requesttable.columns.ContentLengthColumn;
import com.ixnolia.swing.requesttable.columns.ContentTypeColumn;
import com.ixnolia.swing.requesttable.columns.IdColumn;
import com.ixnolia.swing.requesttable.columns.LocationColumn;
import com.ixnolia.swing.requesttable.columns.MethodColumn;
import com.ixnolia.swing.requesttable.columns.ResponseTimeColumn;
import com.ixnolia.swing.requesttable.columns.ServerColumn;
import com.ixnolia.swing.requesttable.columns.StatusColumn;
import com.ixnolia.swing.requesttable.columns.TitleColumn;
import com.ixnolia.swing.requesttable.columns.UrlColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.ui.RequestTable;

import java.util.ArrayList;
import java.util.List;

public class RequestTableBuilder<R extends SimpleRequestRowObject> {
    /**
     * Pairs a column with its starting visibility until buildDescriptor places it in the
     * descriptor.
     */
    private static class ColumnEntry<R extends SimpleRequestRowObject> {
        final DynamicTableColumn<R, ?> column;
        final boolean visible;

        ColumnEntry(DynamicTableColumn<R, ?> column, boolean visible) {
            this.column = column;
            this.visible = visible;
        }
    }

    private final List<ColumnEntry<R>> columns = new ArrayList<>();

    /**
     * Appends the ten standard request columns: eight visible, then server and response time added
     * hidden. Calling this twice appends a second set of new column objects, and nothing removes
     * duplicates.
     */
    public RequestTableBuilder<R> withDefaultColumns() {
        columns.add(new ColumnEntry<>(new IdColumn<R>(), true));
        columns.add(new ColumnEntry<>(new UrlColumn<R>(), true));
        columns.add(new ColumnEntry<>(new MethodColumn<R>(), true));
        columns.add(new ColumnEntry<>(new StatusColumn<R>(), true));
        columns.add(new ColumnEntry<>(new ContentTypeColumn<R>(), true));
        columns.add(new ColumnEntry<>(new ContentLengthColumn<R>(), true));
        columns.add(new ColumnEntry<>(new TitleColumn<R>(), true));
        columns.add(new ColumnEntry<>(new LocationColumn<R>(), true));
        columns.add(new ColumnEntry<>(new ServerColumn<R>(), false));
        columns.add(new ColumnEntry<>(new ResponseTimeColumn<R>(), false));

        return this;
    }

    /**
     * Appends after any columns already added, so a column added after withDefaultColumns comes
     * after all the defaults.
     */
    public RequestTableBuilder<R> withColumn(DynamicTableColumn<R, ?> column, boolean visible) {
        columns.add(new ColumnEntry<>(column, visible));
        return this;
    }

    public TableColumnDescriptor<R> buildDescriptor() {
        TableColumnDescriptor<R> descriptor = new TableColumnDescriptor<>();
        
        // Each entry goes to exactly one of the descriptor's visible or hidden groups, in the
        // order it was added.
        for (ColumnEntry<R> entry : columns) {
            if (entry.visible) {
                descriptor.addVisibleColumn(entry.column);
            } else {
                descriptor.addHiddenColumn(entry.column);
            }
        }
        
        return descriptor;
    }

    /**
     * Each call creates a new descriptor and table, but both reuse the same column instances held
     * in the list.
     */
    public RequestTable<R> build() {
        return new RequestTable<>(buildDescriptor());
    }
}
