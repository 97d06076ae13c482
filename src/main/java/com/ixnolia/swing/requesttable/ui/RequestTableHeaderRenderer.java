/*
 * Draws table header cells using the look-and-feel header border and the header's colours and
 * font. When the table's model is a SortedTableModel whose primary sort column is this cell's
 * column, it adds an ascending or descending icon. Swing reuses one renderer for every header
 * cell, so each call clears the icon before deciding whether to set one.
 */
package com.ixnolia.swing.requesttable.ui;

import com.ixnolia.swing.requesttable.model.SortedTableModel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer that shows the column's header text and, on the column the table's
 * SortedTableModel sorts by, an arrow for the sort direction.
 */
public class RequestTableHeaderRenderer extends DefaultTableCellRenderer {

    public RequestTableHeaderRenderer() {
        setHorizontalAlignment(CENTER);
        // Places the text left of the icon, so the sort arrow follows the header text.
        setHorizontalTextPosition(LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Selection and focus are passed as false, so header cells never take on the selected or
        // focused look.
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        setIcon(null);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        if (table == null) {
            return this;
        }
        JTableHeader header = table.getTableHeader();
        if (header != null) {
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }
        if (table.getModel() instanceof SortedTableModel) {
            SortedTableModel model = (SortedTableModel) table.getModel();
            // The sort column is held as a model index, so the view column is converted first;
            // after a header drag the arrow stays with the moved column.
            if (model.getPrimarySortColumnIndex() == table.convertColumnIndexToModel(column)) {
                setIcon(UIManager.getIcon(model.isSortAscending()
                        ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
            }
        }
        return this;
    }
}
