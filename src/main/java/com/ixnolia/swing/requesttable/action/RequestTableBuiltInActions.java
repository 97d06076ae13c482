/*
 * Supplies five shared actions: copy rows, copy cells, delete, select all and clear all. All five
 * sit in one menu group and are ordered 10, 15, 20, 30 and 40. Each getter returns a single
 * stateless instance typed for SimpleRequestRowObject and casts it to the caller's row type. The
 * copy actions write text to the system clipboard, delete and clear change the table through
 * RequestTable, and select all works directly on the JTable. Enablement depends on the context: a
 * row selection for copy and delete, a clicked column for copy cells, and a non-empty model for
 * clear all.
 */
package com.ixnolia.swing.requesttable.action;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public final class RequestTableBuiltInActions {
    
    private static final String MENU_GROUP = "aaa-built-in";
    
    private RequestTableBuiltInActions() {
        // Utility class
    }
    
    /**
     * The cast is unchecked; one instance can serve every row type because generics are erased at
     * runtime and the action only uses members declared on SimpleRequestRowObject and on the
     * context.
     */
    @SuppressWarnings("unchecked")
    public static <R extends SimpleRequestRowObject> RequestTableAction<R> getCopyAction() {
        return (RequestTableAction<R>) CopyAction.INSTANCE;
    }
    
    @SuppressWarnings("unchecked")
    public static <R extends SimpleRequestRowObject> RequestTableAction<R> getCopyCellAction() {
        return (RequestTableAction<R>) CopyCellAction.INSTANCE;
    }
    
    @SuppressWarnings("unchecked")
    public static <R extends SimpleRequestRowObject> RequestTableAction<R> getDeleteAction() {
        return (RequestTableAction<R>) DeleteAction.INSTANCE;
    }
    
    @SuppressWarnings("unchecked")
    public static <R extends SimpleRequestRowObject> RequestTableAction<R> getSelectAllAction() {
        return (RequestTableAction<R>) SelectAllAction.INSTANCE;
    }
    
    @SuppressWarnings("unchecked")
    public static <R extends SimpleRequestRowObject> RequestTableAction<R> getClearAllAction() {
        return (RequestTableAction<R>) ClearAllAction.INSTANCE;
    }
    
    private static final class CopyAction implements RequestTableAction<SimpleRequestRowObject> {
        private static final CopyAction INSTANCE = new CopyAction();
        
        @Override
        public String getName() {
            return "Copy";
        }
        
        @Override
        public String getMenuGroup() {
            return MENU_GROUP;
        }
        
        @Override
        public int getMenuOrder() {
            return 10;
        }
        
        @Override
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        }
        
        @Override
        public boolean isEnabled(RequestTableActionContext<SimpleRequestRowObject> context) {
            return !context.getSelectedRows().isEmpty();
        }
        
        @Override
        public void actionPerformed(RequestTableActionContext<SimpleRequestRowObject> context) {
            // Each selected row becomes one line of ten tab-separated fields in a fixed order,
            // with newlines only between rows, so two selected rows give exactly two lines joined
            // by one newline.
            StringBuilder sb = new StringBuilder();
            for (SimpleRequestRowObject row : context.getSelectedRows()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                // Any field returned as a null reference is appended by StringBuilder as the text
                // "null", so each line keeps all ten fields.
                sb.append(row.getId()).append('\t')
                  .append(row.getUrl()).append('\t')
                  .append(row.getMethod()).append('\t')
                  .append(row.getStatus()).append('\t')
                  .append(row.getContentType()).append('\t')
                  .append(row.getContentLength()).append('\t')
                  .append(row.getTitle()).append('\t')
                  .append(row.getLocation()).append('\t')
                  .append(row.getServer()).append('\t')
                  .append(row.getResponseTime());
            }
            
            StringSelection selection = new StringSelection(sb.toString());
            // Passing a null owner means no callback is made when something else later replaces
            // the clipboard contents.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
        }
    }
    
    private static final class DeleteAction implements RequestTableAction<SimpleRequestRowObject> {
        private static final DeleteAction INSTANCE = new DeleteAction();
        
        @Override
        public String getName() {
            return "Delete";
        }
        
        @Override
        public String getMenuGroup() {
            return MENU_GROUP;
        }
        
        @Override
        public int getMenuOrder() {
            return 20;
        }
        
        @Override
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        }
        
        @Override
        public boolean isEnabled(RequestTableActionContext<SimpleRequestRowObject> context) {
            return !context.getSelectedRows().isEmpty();
        }
        
        @Override
        public void actionPerformed(RequestTableActionContext<SimpleRequestRowObject> context) {
            // The loop walks the context's copied list, so removeRequest can change the table
            // without disturbing the iteration; rows are removed one at a time in selection order.
            for (SimpleRequestRowObject row : context.getSelectedRows()) {
                context.getTable().removeRequest(row);
            }
        }
    }
    
    private static final class SelectAllAction implements RequestTableAction<SimpleRequestRowObject> {
        private static final SelectAllAction INSTANCE = new SelectAllAction();
        
        @Override
        public String getName() {
            return "Select All";
        }
        
        @Override
        public String getMenuGroup() {
            return MENU_GROUP;
        }
        
        @Override
        public int getMenuOrder() {
            return 30;
        }
        
        @Override
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        }
        
        @Override
        public boolean isEnabled(RequestTableActionContext<SimpleRequestRowObject> context) {
            // Always enabled, even on an empty table, where selectAll simply selects nothing.
            return true;
        }
        
        @Override
        public void actionPerformed(RequestTableActionContext<SimpleRequestRowObject> context) {
            context.getJTable().selectAll();
        }
    }
    
    private static final class ClearAllAction implements RequestTableAction<SimpleRequestRowObject> {
        private static final ClearAllAction INSTANCE = new ClearAllAction();
        
        @Override
        public String getName() {
            return "Clear All";
        }
        
        @Override
        public String getMenuGroup() {
            return MENU_GROUP;
        }
        
        @Override
        public int getMenuOrder() {
            return 40;
        }
        
        @Override
        public KeyStroke getAccelerator() {
            return null; // No keyboard shortcut
        }
        
        @Override
        public boolean isEnabled(RequestTableActionContext<SimpleRequestRowObject> context) {
            // Asks the model rather than the selection, so clear all is offered whenever any row
            // exists, even if none is selected.
            return context.getTable().getModel().getRowCount() > 0;
        }
        
        @Override
        public void actionPerformed(RequestTableActionContext<SimpleRequestRowObject> context) {
            // The dialog is placed relative to the JTable; choosing No or closing the dialog
            // returns something other than YES_OPTION, which leaves every row in place.
            int result = JOptionPane.showConfirmDialog(
                context.getJTable(),
                "Are you sure you want to clear all rows?",
                "Clear All",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE
            );
            
            if (result == JOptionPane.YES_OPTION) {
                context.getTable().clear();
            }
        }
    }
    
    private static final class CopyCellAction implements RequestTableAction<SimpleRequestRowObject> {
        private static final CopyCellAction INSTANCE = new CopyCellAction();
        
        @Override
        public String getName() {
            return "Copy Cells";
        }
        
        @Override
        public String getMenuGroup() {
            return MENU_GROUP;
        }
        
        @Override
        public int getMenuOrder() {
            return 15; // Between Copy (10) and Delete (20)
        }
        
        @Override
        public KeyStroke getAccelerator() {
            // Ctrl+Shift+C, distinct from Copy (Ctrl+C)
            return KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        }
        
        /**
         * Both checks are needed: any negative column disables the action, and so does an empty
         * selection even when the column is valid.
         */
        @Override
        public boolean isEnabled(RequestTableActionContext<SimpleRequestRowObject> context) {
            // Only enabled when a valid column was clicked
            return context.getClickedColumn() >= 0 && !context.getSelectedRows().isEmpty();
        }
        
        @Override
        public void actionPerformed(RequestTableActionContext<SimpleRequestRowObject> context) {
            // These guards repeat the isEnabled test, so a call made without checking it does
            // nothing instead of reading a negative column.
            int viewColumnIndex = context.getClickedColumn();
            if (viewColumnIndex < 0 || context.getSelectedRows().isEmpty()) {
                return;
            }
            
            // Get the JTable to access row selection and values
            int[] selectedRowIndices = context.getJTable().getSelectedRows();
            // Rows come from the JTable's view-order selection rather than from the context's row
            // objects, because getValueAt takes view indices for both row and column, so sorted
            // rows or moved columns still read the displayed cell.
            if (selectedRowIndices.length == 0) {
                return;
            }
            
            // Build newline-separated string of cell values
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedRowIndices.length; i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                int viewRowIndex = selectedRowIndices[i];
                // For example, with view rows 2 and 5 selected and column 1 clicked, the clipboard
                // receives the two displayed values from that column joined by one newline.
                Object cellValue = context.getJTable().getValueAt(viewRowIndex, viewColumnIndex);
                // A null cell becomes an empty line, so the line count always matches the number
                // of selected rows.
                String cellText = cellValue != null ? cellValue.toString() : "";
                sb.append(cellText);
            }
            
            // Put the cell values to clipboard
            StringSelection selection = new StringSelection(sb.toString());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
        }
    }
}
