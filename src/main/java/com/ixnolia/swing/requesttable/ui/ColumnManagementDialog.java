/*
 * A modal Swing dialog that lists every column of the request table model, one row per model
 * index, showing a visibility checkbox, name, type label and preferred width. The inner
 * ColumnTableModel holds a snapshot built from the request table model and the
 * RequestTableColumnModel. Each action changes those two shared models first. The add, edit and
 * delete paths then keep the column model's model indexes in line with the table model. Each
 * action ends by reloading the snapshot and saving the column state, so every change is persisted
 * at once and Close only disposes the dialog.
 */
package com.ixnolia.swing.requesttable.ui;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.column.DynamicTableColumn;
import com.ixnolia.swing.requesttable.columns.RequestTableColumnModel;
import com.ixnolia.swing.requesttable.columns.RequestTableColumnModelState;
import com.ixnolia.swing.requesttable.columns.custom.BooleanColumn;
import com.ixnolia.swing.requesttable.columns.custom.RegexColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for managing visibility of request table columns (including custom columns).
 * Supports add/edit/delete operations for custom columns.
 * Modal dialog - blocks the main UI while open.
 */
public class ColumnManagementDialog extends JDialog {

    /**
     * Fixed dialog size, applied in the constructor once the layout is built.
     */
    private static final int DIALOG_WIDTH = 600;
    private static final int DIALOG_HEIGHT = 500;

    /**
     * The columnModel holds TableColumns keyed by model index into tableModel, so the two must
     * stay in step. columnModelState may be null, and saveState checks for that.
     */
    private final RequestTableModel tableModel;
    private final RequestTableColumnModel columnModel;
    private final RequestTableColumnModelState columnModelState;
    private ColumnTableModel columnTableModel;
    private JTable columnTable;
    /**
     * Kept as fields because updateButtonStates toggles them whenever the selection changes.
     */
    private JButton editButton;
    private JButton deleteButton;

    public ColumnManagementDialog(JFrame parent, RequestTableModel tableModel,
                                  RequestTableColumnModel columnModel,
                                  RequestTableColumnModelState columnModelState) {
        // Passing true makes the dialog modal.
        super(parent, "Manage Table Columns", true);
        this.tableModel = tableModel;
        this.columnModel = columnModel;
        this.columnModelState = columnModelState;

        // Order matters: initComponents creates the table and buttons that layout and the
        // listeners use, and updateButtonStates then disables edit and delete, since nothing is
        // selected yet.
        initComponents();
        layoutComponents();
        setupListeners();
        updateButtonStates();

        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        // Called after setSize so that centering on the parent uses the final dialog size.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        // Create table model
        columnTableModel = new ColumnTableModel();
        // Loaded before the JTable is built, so the first display already has one row per model
        // column.
        columnTableModel.loadColumns();

        // Create table
        columnTable = new JTable(columnTableModel);
        columnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columnTable.setRowHeight(24);

        // Set column widths
        TableColumnModel tableColModel = columnTable.getColumnModel();
        // These indexes refer to this dialog's own table, not to the request table; the max widths
        // keep the checkbox and width columns narrow.
        tableColModel.getColumn(ColumnTableModel.COL_VISIBLE).setPreferredWidth(60);
        tableColModel.getColumn(ColumnTableModel.COL_VISIBLE).setMaxWidth(60);
        tableColModel.getColumn(ColumnTableModel.COL_NAME).setPreferredWidth(200);
        tableColModel.getColumn(ColumnTableModel.COL_TYPE).setPreferredWidth(140);
        tableColModel.getColumn(ColumnTableModel.COL_WIDTH).setPreferredWidth(80);
        tableColModel.getColumn(ColumnTableModel.COL_WIDTH).setMaxWidth(100);

        // Create buttons
        editButton = new JButton("Edit...");
        deleteButton = new JButton("Delete");
    }

    private void layoutComponents() {
        JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Instructions
        JLabel instructionsLabel = new JLabel("Configure which columns are visible. Custom columns can be edited or deleted.");
        // Row 0 spans all grid columns; with weighty 0 the label does not grow vertically.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        contentPanel.add(instructionsLabel, gbc);

        // Table with scroll pane
        JScrollPane scrollPane = new JScrollPane(columnTable);
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);
        // The table gets all extra vertical space because it is the only cell with non-zero
        // weighty.
        gbc.weighty = 1.0;
        contentPanel.add(scrollPane, gbc);

        // Button panel at bottom
        JPanel buttonPanel = createButtonPanel();
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        // The same constraints object is reused, so fill and weighty must be reset here or the
        // button row would stretch like the table.
        gbc.weighty = 0.0;
        contentPanel.add(buttonPanel, gbc);

        setContentPane(contentPanel);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        // Add button creates a popup menu with options
        JButton addButton = createAddButton();
        panel.add(addButton);

        // Listeners are attached here rather than in initComponents because the buttons are only
        // placed in the panel at this point.
        editButton.addActionListener(e -> handleEdit());
        panel.add(editButton);

        deleteButton.addActionListener(e -> handleDelete());
        panel.add(deleteButton);

        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(e -> handleReset());
        panel.add(resetButton);

        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(e -> dispose());
        panel.add(closeButton);

        return panel;
    }

    private JButton createAddButton() {
        JButton addButton = new JButton("Add");
        // The popup is rebuilt on every click and shown just below the button, at a y offset equal
        // to its height.
        addButton.addActionListener(e -> {
            JPopupMenu menu = new JPopupMenu();

            JMenuItem regexItem = new JMenuItem("Regex Column...");
            regexItem.addActionListener(ev -> handleAddRegexColumn());
            menu.add(regexItem);

            JMenuItem booleanItem = new JMenuItem("Boolean Column...");
            booleanItem.addActionListener(ev -> handleAddBooleanColumn());
            menu.add(booleanItem);

            menu.show(addButton, 0, addButton.getHeight());
        });
        return addButton;
    }

    private void setupListeners() {
        columnTable.getSelectionModel().addListSelectionListener(e -> {
            // Adjusting events are skipped so the buttons update once, when the selection settles.
            if (!e.getValueIsAdjusting()) {
                updateButtonStates();
            }
        });
    }

    /**
     * Edit and delete stay enabled only while a custom row is selected; an empty selection or a
     * Native row disables both.
     */
    private void updateButtonStates() {
        int selectedRow = columnTable.getSelectedRow();
        boolean hasSelection = selectedRow >= 0;

        // Enable edit/delete only for custom columns
        boolean isCustomColumn = false;
        if (hasSelection) {
            ColumnInfo info = columnTableModel.getColumnInfo(selectedRow);
            isCustomColumn = info != null && info.isCustom;
        }

        editButton.setEnabled(isCustomColumn);
        deleteButton.setEnabled(isCustomColumn);
    }

    private void handleAddRegexColumn() {
        // A null existing column means add mode. The owner is the JFrame given to the constructor,
        // which is why the cast holds.
        AddEditRegexColumnDialog dialog = new AddEditRegexColumnDialog(
            (JFrame) getOwner(), tableModel, null);
        dialog.setVisible(true);

        // The result is read right after setVisible returns; a null result means no column, and
        // nothing changes.
        RegexColumn newColumn = dialog.getColumn();
        if (newColumn != null) {
            // Order: the column is added to the table model first, then the sync appends a
            // TableColumn for its new index, and only then is the snapshot reloaded so the new row
            // can read its visibility. For example, with 10 columns in both models the table model
            // grows to 11 and the sync adds model column 10.
            tableModel.addCustomColumn(newColumn);

            // Sync the new column to the table column model
            syncNewColumnToColumnModel();

            columnTableModel.loadColumns();
            saveState();
        }
    }

    private void handleAddBooleanColumn() {
        AddEditBooleanColumnDialog dialog = new AddEditBooleanColumnDialog(
            (JFrame) getOwner(), tableModel, null);
        dialog.setVisible(true);

        BooleanColumn newColumn = dialog.getColumn();
        if (newColumn != null) {
            tableModel.addCustomColumn(newColumn);

            // Sync the new column to the table column model
            syncNewColumnToColumnModel();

            columnTableModel.loadColumns();
            saveState();
        }
    }

    private void handleEdit() {
        int selectedRow = columnTable.getSelectedRow();
        // Guards against the button firing with no selection or with a non-custom row.
        if (selectedRow < 0) return;

        ColumnInfo info = columnTableModel.getColumnInfo(selectedRow);
        if (info == null || !info.isCustom) return;

        // Get the actual column object from the table model
        DynamicTableColumn<SimpleRequestRowObject, ?> column = info.column;

        // Only these two custom types have editors; any other column type falls through and
        // nothing happens.
        if (column instanceof RegexColumn) {
            handleEditRegexColumn((RegexColumn) column);
        } else if (column instanceof BooleanColumn) {
            handleEditBooleanColumn((BooleanColumn) column);
        }
    }

    private void handleEditRegexColumn(RegexColumn existingColumn) {
        AddEditRegexColumnDialog dialog = new AddEditRegexColumnDialog(
            (JFrame) getOwner(), tableModel, existingColumn);
        dialog.setVisible(true);

        RegexColumn editedColumn = dialog.getColumn();
        if (editedColumn != null) {
            // Edit is done as remove then add, so the edited column ends up last in both models.
            removeCustomColumn(existingColumn);
            tableModel.addCustomColumn(editedColumn);

            // Sync changes
            syncNewColumnToColumnModel();

            columnTableModel.loadColumns();
            saveState();
        }
    }

    private void handleEditBooleanColumn(BooleanColumn existingColumn) {
        AddEditBooleanColumnDialog dialog = new AddEditBooleanColumnDialog(
            (JFrame) getOwner(), tableModel, existingColumn);
        dialog.setVisible(true);

        BooleanColumn editedColumn = dialog.getColumn();
        if (editedColumn != null) {
            // Same remove-then-add order as the regex edit, for the same index reasons.
            removeCustomColumn(existingColumn);
            tableModel.addCustomColumn(editedColumn);

            // Sync changes
            syncNewColumnToColumnModel();

            columnTableModel.loadColumns();
            saveState();
        }
    }

    private void handleDelete() {
        int selectedRow = columnTable.getSelectedRow();
        if (selectedRow < 0) return;

        ColumnInfo info = columnTableModel.getColumnInfo(selectedRow);
        if (info == null || !info.isCustom) return;

        int result = JOptionPane.showConfirmDialog(this,
            "Delete custom column '" + info.name + "'?",
            "Confirm Delete",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);

        if (result == JOptionPane.YES_OPTION) {
            // No sync is needed here because removeCustomColumn already leaves both models
            // aligned.
            removeCustomColumn(info.column);
            columnTableModel.loadColumns();
            saveState();
        }
    }

    private void handleReset() {
        int result = JOptionPane.showConfirmDialog(this,
            "Reset all columns to default visibility?",
            "Confirm Reset",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);

        if (result == JOptionPane.YES_OPTION) {
            // Only the column model is reset. Custom columns stay in the table model, and the
            // reload shows the resulting visibility.
            columnModel.resetToDefaults();
            columnTableModel.loadColumns();
            saveState();
        }
    }

    private void saveState() {
        // A null state object means nothing is persisted; the in-memory changes still apply.
        if (columnModelState != null) {
            columnModelState.saveState();
        }
    }

    /**
     * Removes a custom column from the table model and its TableColumn from the column model; the
     * columns after it move down one model index, as they do in the table model.
     */
    private void removeCustomColumn(DynamicTableColumn<SimpleRequestRowObject, ?> column) {
        // The index must be looked up while the column is still in the table model. The table
        // model removal comes last for this reason.
        int modelIndex = tableModel.getColumnIndex(column);
        columnModel.removeColumn(columnModel.getColumnByModelIndex(modelIndex));
        // getAllColumns includes hidden columns, so hidden ones are renumbered too. For example,
        // removing index 5 of 8 moves TableColumns 6 and 7 to 5 and 6.
        for (TableColumn tableColumn : columnModel.getAllColumns()) {
            if (tableColumn.getModelIndex() > modelIndex) {
                tableColumn.setModelIndex(tableColumn.getModelIndex() - 1);
            }
        }
        tableModel.removeCustomColumn(column);
    }

    private void syncNewColumnToColumnModel() {
        // Get the current column count from the table model
        int modelColumnCount = tableModel.getColumnCount();

        // Get all columns from the column model (both visible and invisible)
        List<TableColumn> allTableColumns = columnModel.getAllColumns();

        // Update the columns already present in the column model
        for (int i = 0; i < Math.min(modelColumnCount, allTableColumns.size()); i++) {
            DynamicTableColumn<SimpleRequestRowObject, ?> dynamicCol = tableModel.getColumn(i);
            TableColumn tableColumn = columnModel.getColumnByModelIndex(i);

            // Update the column metadata if it has changed, so the widths users set stay
            if (!dynamicCol.getUniqueIdentifier().equals(tableColumn.getIdentifier())) {
                tableColumn.setHeaderValue(dynamicCol.getColumnName());
                tableColumn.setPreferredWidth(dynamicCol.getColumnPreferredWidth());
                tableColumn.setIdentifier(dynamicCol.getUniqueIdentifier());
            }
        }

        // Add missing columns to the column model
        for (int i = allTableColumns.size(); i < modelColumnCount; i++) {
            columnModel.addModelColumn(i);
        }
    }

    // ========== Internal Table Model ==========

    private static class ColumnInfo {
        /**
         * Used by edit and delete to reach the real column object.
         */
        final DynamicTableColumn<SimpleRequestRowObject, ?> column;
        /**
         * May be null when the column model has no TableColumn for that index.
         */
        final TableColumn tableColumn;
        final String name;
        final String type;
        final int width;
        final boolean visible;
        final boolean isCustom;

        ColumnInfo(DynamicTableColumn<SimpleRequestRowObject, ?> column,
                   TableColumn tableColumn,
                   String name, String type, int width, boolean visible, boolean isCustom) {
            this.column = column;
            this.tableColumn = tableColumn;
            this.name = name;
            this.type = type;
            this.width = width;
            this.visible = visible;
            this.isCustom = isCustom;
        }
    }

    /**
     * Non-static so it can reach tableModel, columnModel and saveState of the enclosing dialog.
     */
    private class ColumnTableModel extends AbstractTableModel {
        private static final int COL_VISIBLE = 0;
        private static final int COL_NAME = 1;
        private static final int COL_TYPE = 2;
        private static final int COL_WIDTH = 3;

        private final String[] columnNames = {"Visible", "Name", "Type", "Width"};
        /**
         * Row i holds the column at model index i, which lets the dialog's handlers use row
         * numbers as model indexes.
         */
        private final List<ColumnInfo> columns = new ArrayList<>();

        void loadColumns() {
            // Rebuilt in full on every change instead of being patched, so it always mirrors both
            // models.
            columns.clear();
            int columnCount = tableModel.getColumnCount();

            for (int i = 0; i < columnCount; i++) {
                DynamicTableColumn<SimpleRequestRowObject, ?> column = tableModel.getColumn(i);
                TableColumn tableColumn = columnModel.getColumnByModelIndex(i);

                String name = column.getColumnName();
                String type = getColumnType(column);
                int width = column.getColumnPreferredWidth();
                // Without a TableColumn the row shows as hidden, and setValueAt ignores toggles
                // for it.
                boolean visible = tableColumn != null && columnModel.isVisible(tableColumn);
                // Custom means the table model does not treat the index as a default column;
                // getColumnType only picks the label.
                boolean isCustom = !tableModel.isDefaultColumn(i);

                columns.add(new ColumnInfo(column, tableColumn, name, type, width, visible, isCustom));
            }

            fireTableDataChanged();
        }

        private String getColumnType(DynamicTableColumn<SimpleRequestRowObject, ?> column) {
            if (column instanceof RegexColumn) {
                return "Regex Custom";
            } else if (column instanceof BooleanColumn) {
                return "Boolean Custom";
            } else {
                // Any column that is neither a regex nor a boolean column is labelled Native.
                return "Native";
            }
        }

        ColumnInfo getColumnInfo(int row) {
            // Out-of-range rows give null, which every caller checks for.
            if (row >= 0 && row < columns.size()) {
                return columns.get(row);
            }
            return null;
        }

        @Override
        public int getRowCount() {
            return columns.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // Returning Boolean makes the JTable draw and edit a checkbox, and Integer makes it
            // right-align the width.
            switch (col) {
                case COL_VISIBLE:
                    return Boolean.class;
                case COL_WIDTH:
                    return Integer.class;
                default:
                    return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return col == COL_VISIBLE; // Only visibility is editable
        }

        @Override
        public Object getValueAt(int row, int col) {
            // No bounds check is done here; the JTable only asks for rows below getRowCount.
            ColumnInfo info = columns.get(row);
            switch (col) {
                case COL_VISIBLE:
                    return info.visible;
                case COL_NAME:
                    return info.name;
                case COL_TYPE:
                    return info.type;
                case COL_WIDTH:
                    return info.width;
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            if (col != COL_VISIBLE) return;

            ColumnInfo info = columns.get(row);
            // The checkbox editor supplies a Boolean, so the unboxing cast holds for the only
            // editable column.
            boolean newVisible = (Boolean) value;

            // Toggles on rows without a TableColumn are dropped, and the checkbox keeps its old
            // state.
            if (info.tableColumn != null) {
                columnModel.setVisible(info.tableColumn, newVisible);
                // Update the local cache
                ColumnInfo updated = new ColumnInfo(info.column, info.tableColumn,
                    info.name, info.type, info.width, newVisible, info.isCustom);
                columns.set(row, updated);
                // Only the changed cell is refreshed, and the state is saved on each toggle, not
                // when the dialog closes.
                fireTableCellUpdated(row, col);
                saveState();
            }
        }
    }
}
