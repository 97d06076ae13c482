/*
 * Exercises StringListPanel in a shown frame. Rows are added through the add field, buttons,
 * paste, keys and direct methods, then sorted, deduplicated, deleted, copied and filtered. Results
 * are read three ways: the full list from getRows, the visible first-column cells, and the Total
 * Rows label. After each test any open popup path is cleared and both the frame and the panel are
 * disposed.
 */
package com.ixnolia.swing.stringlist;

import static com.ixnolia.swing.SwingTestSupport.button;
import static com.ixnolia.swing.SwingTestSupport.clipboard;
import static com.ixnolia.swing.SwingTestSupport.find;
import static com.ixnolia.swing.SwingTestSupport.fromEdt;
import static com.ixnolia.swing.SwingTestSupport.onEdt;
import static com.ixnolia.swing.SwingTestSupport.press;
import static com.ixnolia.swing.SwingTestSupport.setClipboard;
import static com.ixnolia.swing.SwingTestSupport.showInFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StringListPanelTest {
    private StringListPanel panel;
    private JFrame frame;

    @BeforeEach
    void open() throws Exception {
        panel = fromEdt(StringListPanel::new);
        frame = showInFrame(panel);
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            frame.dispose();
            panel.dispose();
        });
    }

    private String totalRows() throws Exception {
        // An empty task goes through onEdt before the label is read, so work queued earlier on the
        // event thread has run. get() throws if no label starts with Total Rows.
        onEdt(() -> { });
        return fromEdt(() -> find(panel, JLabel.class).stream().map(JLabel::getText)
                .filter(t -> t.startsWith("Total Rows")).findFirst().get());
    }

    /**
     * Reads the visible values in view order, which the filter test compares, unlike getRows,
     * which holds the full list.
     */
    private List<Object> shown() throws Exception {
        return fromEdt(() -> {
            JTable table = panel.getTable();
            List<Object> values = new java.util.ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                values.add(table.getValueAt(row, 0));
            }
            return values;
        });
    }

    private void select(int row) throws Exception {
        onEdt(() -> panel.getTable().setRowSelectionInterval(row, row));
    }

    @Test
    void theListIsEditedThroughItsButtonsKeysMenuAndMethods() throws Exception {
        // The add field is the one text field that is not inside the filter panel.
        JTextField addField = find(panel, JTextField.class).stream()
                .filter(f -> find(panel.getFilterPanel(), JTextField.class).stream().noneMatch(f::equals))
                .findFirst().get();
        // Enter adds beta and the Add button adds Alpha. The second Add, with the field now empty,
        // adds nothing, and the field is cleared after each add.
        onEdt(() -> {
            addField.setText("beta");
            addField.postActionEvent();
            addField.setText("Alpha");
            button(panel, "Add").doClick();
            button(panel, "Add").doClick();
        });
        assertEquals(List.of("beta", "Alpha"), panel.getRows());
        assertEquals("", addField.getText());

        setClipboard("gamma\n\nbeta\r\ndelta\n");
        // Paste splits the text on \n and \r\n and skips empty lines, but keeps a value already in
        // the list.
        onEdt(() -> button(panel, "Paste").doClick());
        assertEquals(List.of("beta", "Alpha", "gamma", "beta", "delta"), panel.getRows());
        onEdt(() -> button(panel, "Sort").doClick());
        assertEquals(List.of("Alpha", "beta", "beta", "delta", "gamma"), panel.getRows());
        // Deduplicate keeps one copy of each equal value, so the two betas become one.
        onEdt(() -> button(panel, "Deduplicate").doClick());
        assertEquals(List.of("Alpha", "beta", "delta", "gamma"), panel.getRows());
        assertEquals("Total Rows: 4", totalRows());

        // Deletes index 1 (beta) with the button, then index 0 (Alpha) with the Delete key.
        select(1);
        onEdt(() -> button(panel, "Delete").doClick());
        select(0);
        press(panel.getTable(), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        assertEquals(List.of("delta", "gamma"), panel.getRows());

        press(panel.getTable(), KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        assertEquals(List.of("delta", "gamma"), panel.getSelectedRows());
        press(panel.getTable(), KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        // Copy joins the selected rows with \n and adds no trailing newline.
        assertEquals("delta\ngamma", clipboard());

        // A right-click outside the selection selects that row, and the menu's Copy copies it
        onEdt(() -> {
            JTable table = panel.getTable();
            table.setRowSelectionInterval(0, 0);
            Rectangle cell = table.getCellRect(1, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        JPopupMenu menu = fromEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        onEdt(() -> ((JMenuItem) button(menu, "Copy")).doClick());
        assertEquals("gamma", clipboard());

        onEdt(() -> {
            // setRows replaces the list, and addRow("") adds nothing.
            panel.setRows(List.of("x", "y"));
            panel.addRow("z");
            panel.addRow("");
            panel.addRows(List.of("w", "v"));
        });
        assertEquals(List.of("x", "y", "z", "w", "v"), panel.getRows());
        // Deleting one of two equal rows keeps the other
        onEdt(() -> panel.addRow("x"));
        // Index 5 is the second x, and only that entry is deleted.
        select(5);
        onEdt(() -> button(panel, "Delete").doClick());
        assertEquals(List.of("x", "y", "z", "w", "v"), panel.getRows());
        onEdt(() -> button(panel, "Clear").doClick());
        assertEquals(List.of(), panel.getRows());
        onEdt(() -> panel.addRow("u"));
        assertEquals("Total Rows: 1", totalRows());
        // clearRows empties both the table and the count.
        onEdt(panel::clearRows);
        assertEquals(List.of(), shown());
        assertEquals("Total Rows: 0", totalRows());
    }

    @Test
    void theFilterNarrowsTheListAndABadRegexMatchesAsText() throws Exception {
        onEdt(() -> panel.setRows(List.of("Admin", "admin.php", "login", "[x]", "config")));
        StringListFilterPanel filter = panel.getFilterPanel();
        onEdt(() -> filter.setFilterText("admin"));
        // Substring matching ignores case by default, and the label shows shown / total once a
        // filter is active.
        assertEquals(List.of("Admin", "admin.php"), shown());
        assertEquals("Total Rows: 2 / 5 (filtered)", totalRows());
        onEdt(() -> panel.addRow("ADMIN2"));
        // A new row that matches the filter raises both numbers, from 2 / 5 to 3 / 6.
        assertEquals("Total Rows: 3 / 6 (filtered)", totalRows());
        onEdt(() -> button(filter, "Case Sensitive").doClick());
        assertEquals(List.of("admin.php"), shown());
        select(0);
        // getSelectedRows returns the value the user sees in the selected view row.
        assertEquals(List.of("admin.php"), panel.getSelectedRows());

        onEdt(() -> {
            button(filter, "Case Sensitive").doClick();
            button(filter, "Regex").doClick();
            filter.setFilterText("^adm.n$");
        });
        // With case ignored again, the anchored pattern matches Admin alone; admin.php and ADMIN2
        // have extra characters.
        assertEquals(List.of("Admin"), shown());
        onEdt(() -> filter.setFilterText("[x"));
        // [x does not compile, so it is matched as plain text and finds [x].
        assertEquals(List.of("[x]"), shown());

        onEdt(filter::clear);
        // Clearing the filter shows all six rows again.
        assertEquals(6, shown().size());
    }
}
