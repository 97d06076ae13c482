/*
 * Exercises RequestTable inside a shown frame. Before each test the example app's sample rows are
 * added on the event dispatch thread; the assertions show these are twelve rows with ids 1 to 12.
 * After each test any open popup path is cleared and both the frame and the table are disposed.
 * Helpers read the visible order of rows, send synthetic mouse events to header and body cells,
 * and render header icons. Tests cover add, update and remove, header sorting, text and expression
 * filters, the context menu and key bindings, and how selection survives changes. Swing access
 * goes through onEdt or fromEdt, and settle(table) is called after each change before rows are
 * read.
 */
package com.ixnolia.swing.requesttable.ui;

import static com.ixnolia.swing.SwingTestSupport.answer;
import static com.ixnolia.swing.SwingTestSupport.button;
import static com.ixnolia.swing.SwingTestSupport.clickLater;
import static com.ixnolia.swing.SwingTestSupport.clipboard;
import static com.ixnolia.swing.SwingTestSupport.filter;
import static com.ixnolia.swing.SwingTestSupport.find;
import static com.ixnolia.swing.SwingTestSupport.fromEdt;
import static com.ixnolia.swing.SwingTestSupport.headers;
import static com.ixnolia.swing.SwingTestSupport.onEdt;
import static com.ixnolia.swing.SwingTestSupport.press;
import static com.ixnolia.swing.SwingTestSupport.row;
import static com.ixnolia.swing.SwingTestSupport.settle;
import static com.ixnolia.swing.SwingTestSupport.showInFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolia.swing.example.ExampleApp;
import com.ixnolia.swing.requesttable.action.RequestTableAction;
import com.ixnolia.swing.requesttable.action.RequestTableActionContext;
import com.ixnolia.swing.requesttable.columns.custom.BooleanColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RequestTableTest {
    private RequestTable<SimpleRequestRowObject> table;
    private JFrame frame;

    @BeforeEach
    void open() throws Exception {
        table = fromEdt(RequestTable::new);
        // Rows are added before the frame exists, and settle then runs once so every test starts
        // from the same twelve rows.
        onEdt(() -> ExampleApp.sampleRows().forEach(table::addRequest));
        frame = showInFrame(table);
        settle(table);
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            // A popup left open by rightClick is dropped from the menu path before its frame is
            // disposed.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            frame.dispose();
            table.dispose();
        });
    }

    /**
     * Builds the ids in view order by counting JTable rows and reading each one with
     * getModel().getRequest(i). The sort and filter tests therefore treat index i as the i-th
     * visible row.
     */
    private List<Integer> ids() throws Exception {
        return fromEdt(() -> {
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < table.getTable().getRowCount(); i++) {
                ids.add(table.getModel().getRequest(i).getId());
            }
            return ids;
        });
    }

    private List<Integer> statuses() throws Exception {
        // Yields the statuses of the filtered requests in list order, which the sort test compares
        // against a sorted copy of the same list.
        return fromEdt(() -> table.getModel().getFilteredRequests().stream()
                .map(SimpleRequestRowObject::getStatus).collect(Collectors.toList()));
    }

    private int viewColumn(String header) throws Exception {
        // Returns the view index of a header title, or -1 when headers does not contain it.
        return headers(table).indexOf(header);
    }

    private void clickHeader(String header) throws Exception {
        int column = viewColumn(header);
        onEdt(() -> {
            JTableHeader tableHeader = table.getTable().getTableHeader();
            Rectangle rect = tableHeader.getHeaderRect(column);
            // Sends one left-button MOUSE_CLICKED event 5 pixels inside the header cell straight
            // through dispatchEvent, with no real pointer involved. The settle that follows lets
            // the new sort apply before anything is read.
            tableHeader.dispatchEvent(new MouseEvent(tableHeader, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, rect.x + 5, rect.y + 5, 1, false, MouseEvent.BUTTON1));
        });
        settle(table);
    }

    private Object headerIcon(String header) throws Exception {
        int column = viewColumn(header);
        return fromEdt(() -> {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            // Renders the header value with its column's own header renderer at row -1 and returns
            // the icon. This needs a non-null header renderer that returns a JLabel.
            return ((JLabel) tableColumn.getHeaderRenderer().getTableCellRendererComponent(table.getTable(),
                    tableColumn.getHeaderValue(), false, false, -1, column)).getIcon();
        });
    }

    /** Right-clicks a cell and returns the menu that opens. */
    private JPopupMenu rightClick(int row, int column) throws Exception {
        JTable jTable = table.getTable();
        onEdt(() -> {
            Rectangle cell = jTable.getCellRect(row, column, true);
            // The press carries button 3, the BUTTON3 mask and popupTrigger true. The first
            // element of the menu selection path is then taken as the opened popup, so an empty
            // path would throw.
            jTable.dispatchEvent(new MouseEvent(jTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        return fromEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
    }

    private static List<String> itemNames(JPopupMenu menu) {
        // Returns the text of each JMenuItem under the menu, in find's order; the menu assertions
        // compare that order exactly.
        return find(menu, JMenuItem.class).stream().map(JMenuItem::getText).collect(Collectors.toList());
    }

    @Test
    void rowsAppearInTheStockColumnsAndLeaveAgain() throws Exception {
        // Eight headers are visible while the model reports 10 columns. The Ctrl+C copy further
        // down shows the two extra values after Location.
        assertEquals(List.of("#", "URL", "Method", "Status", "Content-Type", "Length", "Title", "Location"), headers(table));
        assertEquals(10, table.getModel().getColumnCount());
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), ids());
        assertEquals("https://example.com/login", fromEdt(() -> table.getTable().getValueAt(1, 1)));

        List<SimpleRequestRowObject> all = table.getModel().getAllRequests();
        onEdt(() -> {
            // Updating id 1 moves it to the end, and removing id 2 drops it, giving 3 through 12
            // followed by 1.
            table.updateRequest(all.get(0));
            table.removeRequest(all.get(1));
        });
        settle(table);
        assertEquals(List.of(3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1), ids());

        // Removes every row with status 400 or more, which takes out ids 6, 7, 9 and 10.
        onEdt(() -> table.removeConditional(r -> r.getStatus() >= 400));
        settle(table);
        assertEquals(List.of(3, 4, 5, 8, 11, 12, 1), ids());

        // The clear results are read without settle, and both the visible rows and the full list
        // are already empty.
        onEdt(table::clear);
        assertEquals(List.of(), ids());
        assertEquals(List.of(), table.getModel().getAllRequests());
    }

    @Test
    void headerClicksSortAscendingThenDescendingAndNewRowsLandInPlace() throws Exception {
        clickHeader("Status");
        List<Integer> ascending = new ArrayList<>(statuses());
        Collections.sort(ascending);
        assertEquals(ascending, statuses());
        // The header icons are compared with the look-and-feel's sort icons.
        assertEquals(UIManager.getIcon("Table.ascendingSortIcon"), headerIcon("Status"));

        clickHeader("Status");
        List<Integer> descending = new ArrayList<>(ascending);
        Collections.reverse(descending);
        assertEquals(descending, statuses());
        assertEquals(UIManager.getIcon("Table.descendingSortIcon"), headerIcon("Status"));
        // A column that is not sorted shows no icon.
        assertNull(headerIcon("URL"));

        // Under the descending sort a new row lands by its status, so 250 sits between 301 and
        // 201.
        onEdt(() -> table.addRequest(row(13, "https://example.com/new", "GET", 250)));
        settle(table);
        List<Integer> statuses = statuses();
        assertEquals(201, statuses.get(statuses.indexOf(250) + 1));
        assertEquals(301, statuses.get(statuses.indexOf(250) - 1));
    }

    @Test
    void removingOrUpdatingASortedRowTouchesThatRowAloneAmongEqualOnes() throws Exception {
        // Statuses a host may change later, as when a response arrives
        int[] statuses = new int[10];
        List<SimpleRequestRowObject> rows = new ArrayList<>();
        for (int id = 1; id <= 9; id++) {
            int rowId = id;
            // Odd ids get 404 and even ids get 200, so the rows form two groups of equal sort
            // values: 1, 3, 5, 7, 9 and 2, 4, 6, 8.
            statuses[id] = id % 2 == 1 ? 404 : 200;
            rows.add(new SimpleRequestRowObject(id, "https://example.com/" + id, "GET", null, "text/html", 10,
                    null, null, null, 5L, new byte[0], new byte[0]) {
                @Override
                public Integer getStatus() {
                    // Reads the shared array on every call, so a row's status can change without a
                    // new row object.
                    return statuses[rowId];
                }
            });
        }
        onEdt(() -> {
            table.clear();
            rows.forEach(table::addRequest);
        });
        settle(table);
        clickHeader("Status");
        onEdt(() -> {
            // Removes ids 1 and 3 and updates id 7, all from the 404 group while that column is
            // sorted ascending.
            table.removeRequest(rows.get(0));
            table.removeRequest(rows.get(2));
            table.updateRequest(rows.get(6));
        });
        settle(table);
        // Sets are compared because the order inside a group of equal statuses is not fixed. Only
        // the 200 group before the 404 group, and the total of 7 rows, are checked.
        assertEquals(Set.of(2, 4, 6, 8), Set.copyOf(ids().subList(0, 4)));
        assertEquals(Set.of(5, 7, 9), Set.copyOf(ids().subList(4, ids().size())));
        assertEquals(7, ids().size());

        // A row whose sorted value changed shows once, in its new place
        statuses[2] = 503;
        // Id 2 now has 503, the highest status, so after its update it shows once, last, and the
        // count stays 7.
        onEdt(() -> table.updateRequest(rows.get(1)));
        settle(table);
        assertEquals(List.of(4, 6, 8), ids().subList(0, 3).stream().sorted().toList());
        assertEquals(2, ids().get(ids().size() - 1));
        assertEquals(7, ids().size());
    }

    @Test
    void quickFilterMatchesTextWithCaseAndRegexOptions() throws Exception {
        // Matching ignores case by default, so NGINX matches rows containing nginx.
        filter(table, "NGINX");
        assertEquals(List.of(1, 2, 3, 9, 11), ids());
        onEdt(() -> button(table.getFilterPanel(), "Case Sensitive").doClick());
        filter(table, "NGINX");
        assertEquals(List.of(), ids());
        // A second click turns Case Sensitive off again for the filters that follow.
        onEdt(() -> button(table.getFilterPanel(), "Case Sensitive").doClick());

        filter(table, "/dashboard");
        assertEquals(List.of(2, 3), ids());
        filter(table, "Unauthorized");
        assertEquals(List.of(7), ids());

        // Regex stays on through the rest of this test until clearFilter.
        onEdt(() -> button(table.getFilterPanel(), "Regex").doClick());
        // The anchored pattern matches only cells that are exactly a 4xx number, which are ids 6,
        // 7 and 9.
        filter(table, "^4\\d\\d$");
        assertEquals(List.of(6, 7, 9), ids());

        // A regex that does not compile filters nothing, and rows added meanwhile still arrive
        filter(table, "[");
        onEdt(() -> table.addRequest(row(13, "https://example.com/new", "GET", 200)));
        settle(table);
        // All 13 rows show: the broken pattern hides nothing, and row 13 arrives while that
        // pattern is still in force.
        assertEquals(13, ids().size());

        onEdt(table::clearFilter);
        settle(table);
        assertEquals(13, ids().size());
        assertEquals("", table.getFilterPanel().getFilterText());
        // clearFilter empties the text and unchecks every check box, so Regex and Case Sensitive
        // are both off.
        assertTrue(find(table.getFilterPanel(), javax.swing.JCheckBox.class).stream().noneMatch(b -> b.isSelected()));
    }

    @Test
    void expressionFilterSelectsByFieldsAndCustomColumnsAndFallsBackToText() throws Exception {
        // Names fields in Section.Field form, joins conditions with AND, and quotes strings with
        // single quotes.
        filter(table, "Response.Status >= 400 AND Request.Method == 'GET'");
        assertEquals(List.of(7, 9), ids());
        // Lower-case names, lower-case or, the req prefix and double quotes give the same kind of
        // match, here statuses of 400 or more plus the POST rows 2 and 5.
        filter(table, "response.status >= 400 or req.method == \"POST\"");
        assertEquals(List.of(2, 5, 6, 7, 9, 10), ids());

        // The custom column's value comes from an expression on response time, and filters refer
        // to it by its name in square brackets, compared with 'true'.
        onEdt(() -> table.getModel().addCustomColumn(new BooleanColumn("Slow", 80, "Response.ResponseTime > 200")));
        filter(table, "[Slow] == 'true'");
        assertEquals(List.of(3, 10, 12), ids());

        // Text that looks like an expression but does not parse is matched as plain text
        onEdt(() -> table.addRequest(row(13, "https://example.com/files/res.json", "GET", 200)));
        // res.json only matches the URL of row 13 as text.
        filter(table, "res.json");
        assertEquals(List.of(13), ids());
    }

    @Test
    void filterAndSortStayInForceThroughChanges() throws Exception {
        filter(table, "404");
        // The 404 filter also applies to new rows: id 13 with status 200 stays hidden, id 14 shows
        // after id 9, and all 14 rows stay in the full list.
        onEdt(() -> {
            table.addRequest(row(13, "https://example.com/a", "GET", 200));
            table.addRequest(row(14, "https://example.com/b", "GET", 404));
        });
        settle(table);
        assertEquals(List.of(9, 14), ids());
        assertEquals(14, table.getModel().getAllRequests().size());

        filter(table, "api");
        // Two clicks on the # header sort descending, so the api rows read 12, 6, 5, 4.
        clickHeader("#");
        clickHeader("#");
        assertEquals(List.of(12, 6, 5, 4), ids());
        // Narrowing the filter keeps the descending order.
        filter(table, "users");
        assertEquals(List.of(6, 5, 4), ids());
        // Index 4 of the full list in insertion order is id 5, so removing it leaves 6 and 4.
        onEdt(() -> table.removeRequest(table.getModel().getAllRequests().get(4)));
        settle(table);
        assertEquals(List.of(6, 4), ids());
    }

    @Test
    void menuAndKeysCopyDeleteSelectAndClearRows() throws Exception {
        List<SimpleRequestRowObject> seen = new ArrayList<>();
        // A host action in group host with order 1. It records the rows handed to it, so the test
        // can compare them with the table's selection.
        RequestTableAction<SimpleRequestRowObject> open = new RequestTableAction<>() {
            public String getName() {
                return "Open";
            }

            public String getMenuGroup() {
                return "host";
            }

            public int getMenuOrder() {
                return 1;
            }

            public boolean isEnabled(RequestTableActionContext<SimpleRequestRowObject> context) {
                return true;
            }

            public void actionPerformed(RequestTableActionContext<SimpleRequestRowObject> context) {
                seen.addAll(context.getSelectedRows());
            }
        };
        table.addContextMenuAction(open);
        JPopupMenu menu = rightClick(1, 1);
        // The right-click selects the row it lands on. The menu lists the built-in items first and
        // the host action after them.
        assertEquals(List.of("Copy", "Copy Cells", "Delete", "Select All", "Clear All", "Open"), itemNames(menu));
        assertEquals(List.of(table.getModel().getAllRequests().get(1)), table.getSelectedRequests());
        onEdt(() -> button(menu, "Open").doClick());
        assertEquals(table.getSelectedRequests(), seen);
        onEdt(() -> button(menu, "Copy Cells").doClick());
        // Copy Cells copies the cell under the right-click, here row 1's URL.
        assertEquals("https://example.com/login", clipboard());

        table.removeContextMenuAction(open);
        assertEquals(List.of("Copy", "Copy Cells", "Delete", "Select All", "Clear All"), itemNames(rightClick(0, 3)));
        // The menu is closed before key presses so the table receives them.
        onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());

        JTable jTable = table.getTable();
        onEdt(() -> jTable.setRowSelectionInterval(0, 1));
        press(jTable, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        // Ctrl+C copies each selected row as tab-separated values across all ten model columns,
        // with one line per row and no trailing newline. A null cell is written as the text null.
        assertEquals("1\thttps://example.com/\tGET\t200\ttext/html\t5120\tExample Domain\tnull\tnginx\t120\n"
                + "2\thttps://example.com/login\tPOST\t302\ttext/html\t0\tnull\t/dashboard\tnginx\t85", clipboard());

        // Ctrl+Shift+C copies the cells of the column under the mouse
        Point onMethod = fromEdt(() -> {
            Rectangle cell = jTable.getCellRect(0, 2, true);
            Point point = new Point(cell.x + 5, cell.y + 5);
            javax.swing.SwingUtilities.convertPointToScreen(point, jTable);
            return point;
        });
        // A real pointer move is used because the copied column comes from the mouse position. The
        // pause gives the move time to be seen before the key press.
        new Robot().mouseMove(onMethod.x, onMethod.y);
        Thread.sleep(300);
        press(jTable, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        assertEquals("GET\nPOST", clipboard());

        // Delete removes ids 1 and 2, which are still selected. Backspace then removes id 3,
        // leaving 4 through 12.
        press(jTable, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        settle(table);
        onEdt(() -> jTable.setRowSelectionInterval(0, 0));
        press(jTable, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
        settle(table);
        assertEquals(List.of(4, 5, 6, 7, 8, 9, 10, 11, 12), ids());

        press(jTable, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        assertEquals(9, table.getSelectedRequests().size());

        // Clear All opens a confirmation. The item is clicked through clickLater and the Clear All
        // dialog is answered No, so all 9 rows remain; answering Yes empties the table.
        clickLater((JMenuItem) button(rightClick(0, 0), "Clear All"));
        answer("Clear All", "No");
        settle(table);
        assertEquals(9, ids().size());
        clickLater((JMenuItem) button(rightClick(0, 0), "Clear All"));
        answer("Clear All", "Yes");
        settle(table);
        assertEquals(List.of(), ids());

        // Built-in actions can be looked up with or without the space in their name and return the
        // same instance. The lower-case name copy finds nothing.
        assertSame(RequestTable.getBuiltInAction("CopyCells"), RequestTable.getBuiltInAction("Copy Cells"));
        assertNull(RequestTable.getBuiltInAction("copy"));
    }

    @Test
    void selectedRowsStaySelectedWhenRowsAreAddedSortedOrFiltered() throws Exception {
        List<SimpleRequestRowObject> all = table.getModel().getAllRequests();
        SimpleRequestRowObject fifth = all.get(4);
        SimpleRequestRowObject last = all.get(11);
        // Selects id 5 and id 12.
        onEdt(() -> table.setSelectedRequests(List.of(fifth, last)));
        assertEquals(List.of(fifth, last), table.getSelectedRequests());

        onEdt(() -> table.addRequest(row(13, "https://example.com/x", "GET", 200)));
        settle(table);
        // Adding a row keeps the selection as it was.
        assertEquals(List.of(fifth, last), table.getSelectedRequests());
        clickHeader("#");
        clickHeader("#");
        // After the descending sort the selected requests come back in view order, so the last row
        // comes first.
        assertEquals(List.of(last, fifth), table.getSelectedRequests());
        filter(table, "api");
        // Both selected rows match api, so both stay selected under the filter; they are compared
        // as a set.
        assertEquals(Set.of(fifth, last), Set.copyOf(table.getSelectedRequests()));

        onEdt(() -> table.setSelectedRequest(fifth));
        assertSame(fifth, table.getSelectedRequest());
        onEdt(table::clearSelection);
        onEdt(() -> table.addRequest(row(14, "https://example.com/api/y", "GET", 200)));
        settle(table);
        // After clearSelection a new row that matches the filter is not selected.
        assertEquals(List.of(), table.getSelectedRequests());
        assertNull(table.getSelectedRequest());

        // Under a row sorter that the host sets, the selected row is the one the user sees
        onEdt(() -> {
            TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
            table.getTable().setRowSorter(sorter);
            sorter.setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
            table.getTable().setRowSelectionInterval(0, 0);
        });
        // The api filter is still in force, so with # sorted ascending the first row the user sees
        // is id 4.
        assertEquals(4, table.getSelectedRequest().getId());
        onEdt(() -> table.addRequest(row(15, "https://example.com/api/z", "GET", 200)));
        settle(table);
        // Adding id 15 leaves id 4 as the only selected request.
        assertEquals(List.of(4), table.getSelectedRequests().stream().map(SimpleRequestRowObject::getId).toList());
    }
}
