/*
 * Shows an editable list of strings as a one-column table with a count label above, an optional
 * column of action buttons on the left and optional filter and add rows below. Button clicks, key
 * bindings, the right-click menu and the public methods all change the shared StringListModel,
 * then refresh the count label and sometimes scroll to the last row. The label is also refreshed
 * by a model listener, so any change of the model updates it, even one made outside this panel.
 * Clipboard reads and writes go through the system clipboard as plain text.
 */
package com.ixnolia.swing.stringlist;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;

/**
 * String list panel with filtering, clipboard operations,
 * and item management capabilities.
 */
public class StringListPanel extends JPanel {

    /**
     * Shared by the table, the filter panel and the public API; every list change goes through it.
     */
    private final StringListModel model;
    /**
     * Built from the model with no header and with multi-interval selection; the view indices it
     * reports are passed straight to the model by the copy, delete and selection methods.
     */
    private final JXTable table;
    private final JScrollPane scrollPane;
    private final StringListFilterPanel filterPanel;
    private final JLabel totalRowsLabel;
    /**
     * Kept as a field because Enter in it and the Add button both read it, and dispose clears it.
     */
    private final JTextField addTextField;

    // Context menu components
    private final JPopupMenu contextMenu;

    // Flags to control visibility
    private final boolean showButtonsPanel;
    /**
     * Read only once, in setupLayout; the filter panel object is built either way and is reachable
     * through getFilterPanel.
     */
    private final boolean showFilterPanel;

    // Disposal flag
    private volatile boolean disposed = false;

    public StringListPanel() {
        this(new StringListModel(), true, true);
    }

    public StringListPanel(StringListModel model) {
        this(model, true, true);
    }

    public StringListPanel(boolean showButtonsPanel, boolean showFilterPanel) {
        this(new StringListModel(), showButtonsPanel, showFilterPanel);
    }

    /**
     * The order matters: the label, the text field, the scroll pane and the filter panel must
     * exist before setupLayout places them. The popup menu is built after the table, which is fine
     * because the table's mouse listener reads contextMenu only when an event fires.
     */
    public StringListPanel(StringListModel model, boolean showButtonsPanel, boolean showFilterPanel) {
        this.model = model;
        this.showButtonsPanel = showButtonsPanel;
        this.showFilterPanel = showFilterPanel;
        this.totalRowsLabel = new JLabel("Total Rows: 0");
        this.addTextField = new JTextField();
        this.table = createTable();
        this.scrollPane = new JScrollPane(table);
        this.filterPanel = new StringListFilterPanel(model);
        this.contextMenu = createContextMenu();

        setupLayout();
        setupKeyboardShortcuts();
        // Every change of the model, the filter panel's included, refreshes the label
        model.addTableModelListener(e -> updateTotalRowsLabel());
        // Sets the first label text for a model that may already hold rows.
        updateTotalRowsLabel();
    }

    /**
     * Create the table with proper configuration.
     */
    private JXTable createTable() {
        var tbl = new JXTable(model);
        tbl.setColumnControlVisible(false);
        tbl.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tbl.setTableHeader(null);

        // Context menu handler
        tbl.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms report
                // it on different events.
                if (e.isPopupTrigger()) {
                    showContextMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e);
                }
            }

            private void showContextMenu(MouseEvent e) {
                int row = tbl.rowAtPoint(e.getPoint());
                // A right-click on an unselected row replaces the selection with that row, so Copy
                // acts on it; on a selected row the selection is kept. A click below the last row
                // gives -1 and leaves the selection untouched.
                if (row >= 0 && !tbl.isRowSelected(row)) {
                    tbl.setRowSelectionInterval(row, row);
                }
                contextMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });

        return tbl;
    }

    /**
     * Create left control panel with all buttons.
     */
    private JPanel createLeftButtonPanel() {
        // A single column: each button gets a 5-pixel bottom gap except Delete, and a filler panel
        // with weighty 1.0 takes all spare height so the buttons stay packed at the top.
        var buttonPanel = new JPanel(new GridBagLayout());

        var pasteButton = new JButton("Paste");
        var clearButton = new JButton("Clear");
        var sortButton = new JButton("Sort");
        var deduplicateButton = new JButton("Deduplicate");
        var deleteButton = new JButton("Delete");

        pasteButton.addActionListener(e -> onPasteButtonClicked());
        clearButton.addActionListener(e -> onClearButtonClicked());
        sortButton.addActionListener(e -> onSortButtonClicked());
        deduplicateButton.addActionListener(e -> onDeduplicateButtonClicked());
        deleteButton.addActionListener(e -> deleteSelectedRows());

        var gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.insets = new Insets(0, 0, 5, 0);

        int y = 0;
        gbc.gridy = y++; buttonPanel.add(pasteButton, gbc);
        gbc.gridy = y++; buttonPanel.add(clearButton, gbc);
        gbc.gridy = y++; buttonPanel.add(sortButton, gbc);
        gbc.gridy = y++; buttonPanel.add(deduplicateButton, gbc);
        gbc.gridy = y++; gbc.insets = new Insets(0, 0, 0, 0); buttonPanel.add(deleteButton, gbc);

        gbc.gridy = y; gbc.weighty = 1.0; gbc.fill = GridBagConstraints.BOTH;
        buttonPanel.add(new JPanel(), gbc);

        return buttonPanel;
    }

    /**
     * Create context menu for table operations.
     */
    private JPopupMenu createContextMenu() {
        var menu = new JPopupMenu();

        var copyItem = new JMenuItem("Copy");
        // Only displays Ctrl+C in the menu; the working shortcut is the table's own key binding
        // set up in setupKeyboardShortcuts.
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        copyItem.addActionListener(e -> copySelectedRows());
        menu.add(copyItem);

        return menu;
    }

    /**
     * Setup keyboard shortcuts using InputMap/ActionMap.
     */
    private void setupKeyboardShortcuts() {
        // The bindings work only while the table has focus. Storing the actions under the names
        // "copy", "delete" and "selectAll" replaces any table action already registered under
        // those names.
        var inputMap = table.getInputMap(JComponent.WHEN_FOCUSED);
        var actionMap = table.getActionMap();

        // Ctrl+C - Copy
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "copy");
        actionMap.put("copy", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copySelectedRows();
            }
        });

        // Delete - Remove
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        actionMap.put("delete", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteSelectedRows();
            }
        });

        // Ctrl+A - Select All
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "selectAll");
        actionMap.put("selectAll", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.selectAll();
            }
        });
    }

    /**
     * Setup the layout of components.
     */
    private void setupLayout() {
        setLayout(new BorderLayout());

        // Top: total rows label
        add(totalRowsLabel, BorderLayout.NORTH);

        // Center: buttons panel (left) + table (center)
        var centerPanel = new JPanel(new BorderLayout(5, 0));

        if (showButtonsPanel) {
            centerPanel.add(createLeftButtonPanel(), BorderLayout.WEST);
        }
        centerPanel.add(scrollPane, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

        // Bottom: filter panel + add panel
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));

        if (showFilterPanel) {
            bottomPanel.add(filterPanel);
        }

        if (showButtonsPanel) {
            bottomPanel.add(createAddPanel());
        }

        add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Create the "Add" panel with text field and button.
     */
    private JPanel createAddPanel() {
        var addPanel = new JPanel(new GridBagLayout());
        var addButton = new JButton("Add");

        addTextField.addActionListener(e -> onAddButtonClicked());
        addButton.addActionListener(e -> onAddButtonClicked());

        addPanel.add(addTextField, gbc(0, 0, 1.0, GridBagConstraints.BOTH));
        // The text field's weightx of 1.0 gives it all extra width; the button keeps its preferred
        // width. Both get 4-pixel insets from the gbc helper.
        addPanel.add(addButton, gbc(1, 0, 0, GridBagConstraints.BOTH));

        return addPanel;
    }

    /**
     * Helper method to create GridBagConstraints.
     */
    private static GridBagConstraints gbc(int x, int y, double weightx, int fill) {
        return new GridBagConstraints(
            x, y, 1, 1, weightx, 0, GridBagConstraints.CENTER, fill,
            new Insets(4, 4, 4, 4), 0, 0
        );
    }

    // ==================== UI Update ====================

    /**
     * Update the total rows label.
     */
    private void updateTotalRowsLabel() {
        // Deferred to the event queue so the counts are read after the current change has
        // finished. The label is often updated twice per action, once from the model listener and
        // once directly, with the same text. Example: 10 rows with 3 passing the filter gives
        // "Total Rows: 3 / 10 (filtered)".
        SwingUtilities.invokeLater(() -> {
            int total = model.getData().size();
            int filtered = model.getRowCount();

            if (total == filtered) {
                totalRowsLabel.setText("Total Rows: " + total);
            } else {
                totalRowsLabel.setText("Total Rows: " + filtered + " / " + total + " (filtered)");
            }
        });
    }

    // ==================== Actions ====================

    /**
     * Handle add button click - add text from text field to list.
     */
    private void onAddButtonClicked() {
        var text = addTextField.getText();
        // Only an empty field is ignored; whitespace-only text is added as a row.
        if (text.isEmpty()) {
            return;
        }

        model.addRow(text);
        addTextField.setText("");
        updateTotalRowsLabel();
        scrollToBottom();
    }

    /**
     * Handle paste button click.
     */
    private void onPasteButtonClicked() {
        var data = getClipboardContents();
        if (data.isEmpty()) {
            return;
        }

        // lines() splits on \n, \r or \r\n, and empty lines are dropped: "a\r\n\r\nb" becomes [a,
        // b]. Lines holding only spaces are kept.
        var lines = data.lines()
            .filter(s -> !s.isEmpty())
            .collect(Collectors.toList());

        model.addRows(lines);
        updateTotalRowsLabel();
        scrollToBottom();
    }

    /**
     * Handle sort button click.
     */
    private void onSortButtonClicked() {
        var data = model.getData();

        if (data.isEmpty()) {
            return;
        }

        // Case-insensitive and stable, so "b", "A", "a" becomes "A", "a", "b" with "A" and "a" in
        // their old relative order.
        data.sort(String::compareToIgnoreCase);
        model.setData(data);
        updateTotalRowsLabel();
    }

    /**
     * Handle clear button click.
     */
    private void onClearButtonClicked() {
        model.clear();
        updateTotalRowsLabel();
    }

    /**
     * Handle deduplicate button click.
     */
    private void onDeduplicateButtonClicked() {
        var data = model.getData();

        if (data.isEmpty()) {
            return;
        }

        // distinct keeps the first occurrence of each exact string and preserves order; matching
        // is case-sensitive, so [b, a, b, A] becomes [b, a, A].
        var unique = data.stream()
            .distinct()
            .collect(Collectors.toList());

        model.setData(unique);
        updateTotalRowsLabel();
    }

    /**
     * Copy selected rows to clipboard.
     */
    private void copySelectedRows() {
        var selected = getSelectedRows();
        if (selected.isEmpty()) {
            return;
        }

        // Rows are joined with no trailing newline: "x" and "y" become "x\ny", which the paste
        // action splits back into the same two rows.
        var text = String.join("\n", selected);
        setClipboardContents(text);
    }

    /**
     * Delete selected rows.
     */
    private void deleteSelectedRows() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }

        // Receives the table's selected row indices as they are, in ascending order.
        model.removeRows(selectedRows);
        updateTotalRowsLabel();
    }

    /**
     * Scroll table to bottom.
     */
    private void scrollToBottom() {
        SwingUtilities.invokeLater(() -> {
            // Uses the table's row count, so it reaches the last visible row; when nothing is
            // visible the count is 0, lastRow is -1 and nothing scrolls. Running later lets the
            // table take in the rows just added first.
            int lastRow = table.getRowCount() - 1;
            if (lastRow >= 0) {
                table.scrollRectToVisible(table.getCellRect(lastRow, 0, true));
            }
        });
    }

    // ==================== Clipboard Helpers ====================

    private String getClipboardContents() {
        try {
            // Any failure, such as clipboard content with no text form or an unavailable
            // clipboard, yields an empty string, which the paste action treats as nothing to
            // paste.
            return (String) Toolkit.getDefaultToolkit()
                .getSystemClipboard()
                .getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Errors are swallowed, so a failed copy leaves the clipboard unchanged with no notice to the
     * user. The null owner means no callback when other content replaces it.
     */
    private void setClipboardContents(String text) {
        try {
            Toolkit.getDefaultToolkit()
                .getSystemClipboard()
                .setContents(new StringSelection(text), null);
        } catch (Exception ignored) {
        }
    }

    // ==================== Public API ====================

    /**
     * Get all rows as a list of strings.
     */
    public List<String> getRows() {
        // Returns whatever the model's getData returns; the sort action also sorts that same
        // returned list in place before passing it back with setData.
        return model.getData();
    }

    /**
     * Replace all rows with new data.
     */
    public void setRows(List<String> rows) {
        model.setData(rows);
        updateTotalRowsLabel();
    }

    /**
     * Add multiple rows to the list.
     */
    public void addRows(List<String> rows) {
        model.addRows(rows);
        updateTotalRowsLabel();
        scrollToBottom();
    }

    /**
     * Add a single row to the list.
     */
    public void addRow(String row) {
        model.addRow(row);
        updateTotalRowsLabel();
        scrollToBottom();
    }

    /**
     * Clear all rows.
     */
    public void clearRows() {
        model.clear();
        updateTotalRowsLabel();
    }

    /**
     * Get the currently selected rows.
     * @return A list of the selected string values
     */
    public List<String> getSelectedRows() {
        // Indices from the table are used directly as model row indices. Null values are skipped,
        // so the result can be shorter than the number of selected rows.
        int[] selectedRowIndices = table.getSelectedRows();
        List<String> selected = new ArrayList<>();

        for (int rowIndex : selectedRowIndices) {
            String value = (String) model.getValueAt(rowIndex, 0);
            if (value != null) {
                selected.add(value);
            }
        }

        return selected;
    }

    /**
     * Get the indices of selected rows.
     * @return Array of selected row indices
     */
    public int[] getSelectedIndices() {
        // These are the table's indices, in ascending order, not the values.
        return table.getSelectedRows();
    }

    /**
     * Get the table component.
     */
    public JTable getTable() {
        return table;
    }

    /**
     * Get the underlying model.
     */
    public StringListModel getModel() {
        return model;
    }

    /**
     * Get the filter panel.
     */
    public StringListFilterPanel getFilterPanel() {
        return filterPanel;
    }

    /**
     * Dispose resources.
     * This should be called when the panel is no longer needed.
     */
    public void dispose() {
        // The volatile flag makes a second call return at once, even from another thread. Disposal
        // only tells the filter panel to dispose itself and empties the text field; the panel
        // stays usable afterwards.
        if (disposed) {
            return;
        }
        disposed = true;

        // Dispose filter panel
        if (filterPanel != null) {
            filterPanel.dispose();
        }

        // Clear text field
        if (addTextField != null) {
            addTextField.setText("");
        }
    }
}
