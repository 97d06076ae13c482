/*
 * Bundles what an action sees when it runs: the selected row objects, the click point and clicked
 * view column, and both the request table wrapper and its JTable. All of these are fixed when the
 * context is constructed.
 */
package com.ixnolia.swing.requesttable.action;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.ui.RequestTable;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

public final class RequestTableActionContext<R extends SimpleRequestRowObject> {
    private final List<R> selectedRows;
    private final Point clickLocation;
    private final int clickedColumn;
    private final RequestTable<R> table;
    private final JTable jTable;
    
    public RequestTableActionContext(List<R> selectedRows, Point clickLocation, int clickedColumn, 
                                    RequestTable<R> table, JTable jTable) {
        // The list is copied before it is wrapped, so later changes to the caller's list, such as
        // rows removed during a delete, never show through this context.
        this.selectedRows = Collections.unmodifiableList(new ArrayList<>(selectedRows));
        this.clickLocation = clickLocation;
        this.clickedColumn = clickedColumn;
        this.table = table;
        this.jTable = jTable;
    }
    
    public List<R> getSelectedRows() {
        return selectedRows;
    }
    
    public Point getClickLocation() {
        return clickLocation;
    }
    
    public int getClickedColumn() {
        return clickedColumn;
    }
    
    public RequestTable<R> getTable() {
        return table;
    }
    
    public JTable getJTable() {
        return jTable;
    }
}
