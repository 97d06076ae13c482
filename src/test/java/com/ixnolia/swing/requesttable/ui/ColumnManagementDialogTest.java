/*
 * Drives the column management dialog as a user would, against a real frame holding a table of the
 * example rows. The tests show, hide and reset columns, add, edit and delete regex and Boolean
 * custom columns, and save and restore column state through a settings folder or a key-value map.
 * Clicks that open a modal dialog are queued with clickLater so the test thread is not blocked,
 * and the dialog is then found with waitForDialog before it is filled. The helpers locate controls
 * by type and text, so relabelled buttons or reordered fields break them. Every frame shown is
 * recorded so that AfterEach disposes it.
 */
package com.ixnolia.swing.requesttable.ui;

import static com.ixnolia.swing.SwingTestSupport.answer;
import static com.ixnolia.swing.SwingTestSupport.button;
import static com.ixnolia.swing.SwingTestSupport.clickLater;
import static com.ixnolia.swing.SwingTestSupport.find;
import static com.ixnolia.swing.SwingTestSupport.fromEdt;
import static com.ixnolia.swing.SwingTestSupport.headers;
import static com.ixnolia.swing.SwingTestSupport.onEdt;
import static com.ixnolia.swing.SwingTestSupport.settle;
import static com.ixnolia.swing.SwingTestSupport.showInFrame;
import static com.ixnolia.swing.SwingTestSupport.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnolia.swing.SwingTestSupport;
import com.ixnolia.swing.example.ExampleApp;
import com.ixnolia.swing.requesttable.RequestTableBuilder;
import com.ixnolia.swing.requesttable.columns.IdColumn;
import com.ixnolia.swing.requesttable.columns.StatusColumn;
import com.ixnolia.swing.requesttable.columns.UrlColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColumnManagementDialogTest {
    /**
     * Every frame a test shows, including a second table's, so close can dispose them all.
     */
    private final List<JFrame> frames = new ArrayList<>();
    private RequestTable<SimpleRequestRowObject> table;

    @BeforeEach
    void open() throws Exception {
        // Each test starts from a fresh table that saves nothing unless the test switches
        // persistence on.
        table = openTable(null);
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> frames.forEach(JFrame::dispose));
    }

    /** Opens a table with the example's rows, with column state in the folder if one is given. */
    private RequestTable<SimpleRequestRowObject> openTable(File settingsDir) throws Exception {
        RequestTable<SimpleRequestRowObject> opened = fromEdt(RequestTable::new);
        onEdt(() -> {
            if (settingsDir != null) {
                opened.enableColumnStatePersistence(settingsDir);
            }
            ExampleApp.sampleRows().forEach(opened::addRequest);
        });
        frames.add(showInFrame(opened));
        // settle waits until the queued rows are applied, so later reads see all twelve.
        settle(opened);
        return opened;
    }

    private static List<Object> values(RequestTable<?> of, String header) throws Exception {
        // The header's view position doubles as the JTable column index, since both count visible
        // columns in view order.
        int column = headers(of).indexOf(header);
        return fromEdt(() -> {
            List<Object> values = new ArrayList<>();
            for (int row = 0; row < of.getTable().getRowCount(); row++) {
                values.add(of.getTable().getValueAt(row, column));
            }
            return values;
        });
    }

    /**
     * Polls every 50 ms for up to ten seconds, flushing the event thread between checks so pending
     * UI work lands. The final assert fails the test if time runs out.
     */
    private static void waitUntil(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            onEdt(() -> { });
        }
        assertTrue(condition.getAsBoolean());
    }

    private ColumnManagementDialog openManageColumns() throws Exception {
        // The click is queued because it opens a modal dialog; waitForDialog then polls for that
        // dialog.
        clickLater(button(table.getFilterPanel(), "Manage Columns..."));
        return waitForDialog(ColumnManagementDialog.class, null);
    }

    private static JTable columnList(ColumnManagementDialog dialog) {
        // The first JTable found is taken as the column list, whose column 0 holds the visibility
        // tick and column 1 the name.
        return find(dialog, JTable.class).get(0);
    }

    /** Selects the dialog's row for a column and returns its index. */
    private static int selectRow(ColumnManagementDialog dialog, String name) throws Exception {
        JTable list = columnList(dialog);
        return fromEdt(() -> {
            for (int row = 0; row < list.getRowCount(); row++) {
                // -1 means no row has that name, which the tests use to check that a column is
                // gone.
                if (name.equals(list.getValueAt(row, 1))) {
                    list.setRowSelectionInterval(row, row);
                    return row;
                }
            }
            return -1;
        });
    }

    private static void chooseAdd(ColumnManagementDialog dialog, String item) throws Exception {
        onEdt(() -> button(dialog, "Add").doClick());
        // While the Add popup is open, the menu selection manager's path starts with that popup,
        // and the item is found in it by its text.
        JPopupMenu menu = fromEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        // Queued, because choosing the item opens a modal add dialog.
        clickLater((JMenuItem) button(menu, item));
    }

    private static List<JTextField> textFields(Container dialog) {
        return find(dialog, JTextField.class).stream()
                .filter(f -> !(f instanceof JFormattedTextField)).collect(Collectors.toList());
    }

    /** Fills the open regex column dialog, tests the pattern on the sample if one is given, and clicks OK. */
    private static String fillRegexDialog(String name, String pattern, String sample) throws Exception {
        AddEditRegexColumnDialog regexDialog = waitForDialog(AddEditRegexColumnDialog.class, null);
        String tested = fromEdt(() -> {
            textFields(regexDialog).get(0).setText(name);
            textFields(regexDialog).get(1).setText(pattern);
            if (sample == null) {
                return null;
            }
            // The sample goes in the first text area, and the result is read from the label whose
            // text starts with Result.
            find(regexDialog, JTextArea.class).get(0).setText(sample);
            button(regexDialog, "Test Pattern").doClick();
            return find(regexDialog, JLabel.class).stream().map(JLabel::getText)
                    .filter(t -> t.startsWith("Result")).findFirst().orElse(null);
        });
        // OK closes the dialog rather than opening another modal one, so it can be clicked
        // directly.
        onEdt(() -> button(regexDialog, "OK").doClick());
        return tested;
    }

    private static AddEditBooleanColumnDialog fillBooleanDialog(String name, String expression) throws Exception {
        AddEditBooleanColumnDialog booleanDialog = waitForDialog(AddEditBooleanColumnDialog.class, null);
        onEdt(() -> {
            textFields(booleanDialog).get(0).setText(name);
            // The first editable text area takes the expression; read-only areas are skipped.
            find(booleanDialog, JTextArea.class).stream().filter(JTextArea::isEditable).findFirst().get()
                    .setText(expression);
        });
        // Returned without pressing OK, since an invalid expression opens a modal error and the
        // caller has to queue that click.
        return booleanDialog;
    }

    private static void deleteColumn(ColumnManagementDialog dialog, String name) throws Exception {
        selectRow(dialog, name);
        // Delete asks for confirmation in a modal dialog, so the click is queued and Confirm
        // Delete is answered Yes.
        clickLater(button(dialog, "Delete"));
        answer("Confirm Delete", "Yes");
    }

    @Test
    void manageColumnsShowsHidesAndResetsColumnsAndSavesTheChanges() throws Exception {
        Map<String, String> prefs = new ConcurrentHashMap<>();
        // State is saved into this map under "requests" instead of a file. The map is written from
        // outside the test thread and read by it, hence the concurrent map.
        onEdt(() -> table.enableColumnStatePersistence("requests", prefs::get, prefs::put));
        // A header drag puts URL behind Status; the dialog's URL row still acts on URL
        onEdt(() -> table.getColumnModel().moveColumn(1, 3));
        ColumnManagementDialog dialog = openManageColumns();
        JTable list = columnList(dialog);
        int urlRow = selectRow(dialog, "URL");
        onEdt(() -> list.setValueAt(false, urlRow, 0));
        int serverRow = selectRow(dialog, "Server");
        // Delete stays disabled while a built-in column such as Server is selected.
        assertFalse(button(dialog, "Delete").isEnabled());
        onEdt(() -> list.setValueAt(true, serverRow, 0));
        // Server, hidden by default, now appears at the end, and URL is gone.
        assertEquals(List.of("#", "Method", "Status", "Content-Type", "Length", "Title", "Location", "Server"),
                headers(table));
        assertEquals(false, list.getValueAt(urlRow, 0));

        // The saved JSON has a columns array of name and visible entries; names end with the
        // header after a dot, hence ".Server".
        waitUntil(() -> savedVisible(prefs.get("requests"), ".Server") == Boolean.TRUE);

        // Reset leaves out a column the host took away, and shows the one it put in Method's place
        onEdt(() -> {
            // A new view column for model index 2, the Method field, with its own header text.
            TableColumn verb = new TableColumn(2);
            verb.setHeaderValue("Verb");
            // Model index 6 is Title, which the host takes out of the column model.
            table.getColumnModel().removeColumn(table.getColumnModel().getColumnByModelIndex(6));
            table.getColumnModel().addColumn(verb);
        });
        clickLater(button(dialog, "Reset"));
        answer("Confirm Reset", "Yes");
        assertEquals(List.of("#", "URL", "Verb", "Status", "Content-Type", "Length", "Location"), headers(table));
        onEdt(() -> button(dialog, "Close").doClick());

        // After the reset, the saved state catches up and records Server as hidden again.
        waitUntil(() -> savedVisible(prefs.get("requests"), ".Server") == Boolean.FALSE);
    }

    /** Whether the saved state shows the column whose name ends so, or null if it has none. */
    private static Boolean savedVisible(String json, String nameEnd) {
        if (json == null) {
            return null;
        }
        for (JsonElement column : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("columns")) {
            JsonObject entry = column.getAsJsonObject();
            if (entry.get("name").getAsString().endsWith(nameEnd)) {
                return entry.get("visible").getAsBoolean();
            }
        }
        return null;
    }

    @Test
    void regexColumnsShowWhatThePatternExtractsAndCanBeEditedAndDeleted() throws Exception {
        ColumnManagementDialog dialog = openManageColumns();
        chooseAdd(dialog, "Regex Column...");
        // Test Pattern reports group 1 for the sample, here the host a.example.
        assertEquals("Result: a.example", fillRegexDialog("Host", "https?://([^/]+)", "https://a.example/x"));
        chooseAdd(dialog, "Regex Column...");
        // With no sample nothing is tested, and the helper returns null.
        fillRegexDialog("Path", "https?://[^/]+(/[^?]*)", null);
        // The column may appear after the click returns, so the test polls for the header;
        // fromEdt0 turns a thrown exception into false so polling continues.
        waitUntil(() -> fromEdt0(() -> headers(table).contains("Path")));
        assertEquals("example.com", values(table, "Host").get(0));
        // Row 1 is the login request, so its path group is /login.
        assertEquals("/login", values(table, "Path").get(1));

        selectRow(dialog, "Host");
        clickLater(button(dialog, "Edit..."));
        // With the dot excluded from the class, the host stops at the first dot, so example.com
        // becomes example.
        fillRegexDialog("Host", "https?://([^/.]+)", null);
        waitUntil(() -> fromEdt0(() -> values(table, "Host").get(0).equals("example")));
        // The edited Host now comes after Path, at positions 8 and 9 behind the eight defaults.
        assertEquals(List.of("Path", "Host"), headers(table).subList(8, 10));

        deleteColumn(dialog, "Host");
        assertEquals(List.of("#", "URL", "Method", "Status", "Content-Type", "Length", "Title", "Location", "Path"),
                headers(table));
        // Path keeps its values after Host is deleted.
        assertEquals("/login", values(table, "Path").get(1));
        assertEquals(-1, selectRow(dialog, "Host"));
        // Painting into an offscreen image makes every cell renderer run after the delete; an
        // exception would fail the test.
        onEdt(() -> table.getTable().paint(new BufferedImage(1200, 400, BufferedImage.TYPE_INT_RGB).getGraphics()));
        onEdt(() -> button(dialog, "Close").doClick());
    }

    @Test
    void booleanColumnsShowWhetherEachRowMatchesAndCheckTheExpression() throws Exception {
        ColumnManagementDialog dialog = openManageColumns();
        chooseAdd(dialog, "Boolean Column...");
        // The dangling operator does not parse, so OK brings up a Validation Error and the dialog
        // stays open.
        AddEditBooleanColumnDialog booleanDialog = fillBooleanDialog("Error", "Response.Status >=");
        clickLater(button(booleanDialog, "OK"));
        answer("Validation Error", "OK");
        assertTrue(booleanDialog.isShowing());
        // The same dialog never closed, so it is found again by type and refilled.
        fillBooleanDialog("Error", "Response.Status >= 400");
        onEdt(() -> button(booleanDialog, "OK").doClick());
        waitUntil(() -> fromEdt0(() -> headers(table).contains("Error")));
        // Rows 6, 7, 9 and 10 are true; their statuses are 403, 401, 404 and 500.
        assertEquals(List.of(false, false, false, false, false, true, true, false, true, true, false, false),
                values(table, "Error"));

        selectRow(dialog, "Error");
        clickLater(button(dialog, "Edit..."));
        AddEditBooleanColumnDialog editDialog = fillBooleanDialog("Error", "Response.Status >= 500");
        onEdt(() -> button(editDialog, "OK").doClick());
        // Index 9 is row 10 with status 500, the only status at or above 500, so the first true
        // moves there.
        waitUntil(() -> fromEdt0(() -> values(table, "Error").indexOf(true) == 9));

        deleteColumn(dialog, "Error");
        assertFalse(headers(table).contains("Error"));
        onEdt(() -> button(dialog, "Close").doClick());
    }

    @Test
    void columnStateComesBackOnTheNextStart(@TempDir File settingsDir) throws Exception {
        // The BeforeEach table is closed so that only the persisting table is on screen.
        onEdt(() -> frames.forEach(JFrame::dispose));
        table = openTable(settingsDir);
        // Model indexes 7 and 1 are Location and URL.
        TableColumn location = table.getColumnModel().getColumnByModelIndex(7);
        TableColumn url = table.getColumnModel().getColumnByModelIndex(1);
        onEdt(() -> {
            table.getColumnModel().setVisible(location, false);
            url.setPreferredWidth(500);
        });
        ColumnManagementDialog dialog = openManageColumns();
        chooseAdd(dialog, "Regex Column...");
        fillRegexDialog("Host", "https?://([^/]+)", null);
        waitUntil(() -> fromEdt0(() -> headers(table).contains("Host")));
        onEdt(() -> button(dialog, "Close").doClick());
        // Adding a column keeps the widths that were set
        assertEquals(500, url.getPreferredWidth());
        settle(table);
        // The width after layout may differ from the preferred 500, and it is this width the file
        // should hold.
        int urlWidth = url.getWidth();
        File saved = new File(settingsDir, ".request-table-settings.json");
        // Waits until the file holds both the width and the custom column, so an earlier save does
        // not end the wait too soon.
        waitUntil(() -> saved.exists() && read(saved).contains("\"width\": " + urlWidth + ",")
                && read(saved).contains("RegexColumn.Host"));

        RequestTable<SimpleRequestRowObject> next = openTable(settingsDir);
        // Location stays hidden, and Host is restored from the file as a visible column after the
        // defaults.
        assertEquals(List.of("#", "URL", "Method", "Status", "Content-Type", "Length", "Title", "Host"), headers(next));
        // Layout may shift the width by a pixel or two, hence the tolerance of 2.
        assertTrue(Math.abs(next.getColumnModel().getColumnByModelIndex(1).getWidth() - urlWidth) <= 2);
        assertEquals("example.com", values(next, "Host").get(0));
        // Restoring again adds no second Host column
        onEdt(() -> next.enableColumnStatePersistence(settingsDir));
        // Ten default columns plus Host make eleven.
        assertEquals(11, next.getModel().getColumnCount());
    }

    @Test
    void editingASavedCustomColumnKeepsOnlyTheEditedColumn() throws Exception {
        Map<String, String> prefs = new ConcurrentHashMap<>();
        onEdt(() -> table.enableColumnStatePersistence("requests", prefs::get, prefs::put));
        ColumnManagementDialog dialog = openManageColumns();
        chooseAdd(dialog, "Regex Column...");
        fillRegexDialog("Path", "https?://[^/]+(/[^?]*)", null);
        // String.valueOf turns a missing entry into "null", so contains can run before the first
        // save.
        waitUntil(() -> String.valueOf(prefs.get("requests")).contains("RegexColumn.Path"));

        selectRow(dialog, "Path");
        clickLater(button(dialog, "Edit..."));
        fillRegexDialog("ApiVer", "/api/(v\\d)", null);
        waitUntil(() -> String.valueOf(prefs.get("requests")).contains("RegexColumn.ApiVer"));
        onEdt(() -> button(dialog, "Close").doClick());
        // Edit replaces Path rather than adding a column, so ApiVer takes index 10 and the count
        // stays at eleven.
        assertEquals(11, table.getModel().getColumnCount());
        assertEquals("ApiVer", table.getModel().getColumnName(10));
        assertFalse(prefs.get("requests").contains("Path"));
    }

    @Test
    void aBuiltTableWithThreeColumnsSavesAndRestoresItsCustomColumn() throws Exception {
        Map<String, String> prefs = new ConcurrentHashMap<>();
        // Both tables come from this one lambda, so they share the map and the three-column set,
        // and persistence is enabled right after build on the event thread.
        SwingTestSupport.EdtCall<RequestTable<SimpleRequestRowObject>> build = () -> {
            RequestTable<SimpleRequestRowObject> built = new RequestTableBuilder<SimpleRequestRowObject>()
                    .withColumn(new IdColumn<>(), true).withColumn(new UrlColumn<>(), true)
                    .withColumn(new StatusColumn<>(), true).build();
            built.enableColumnStatePersistence("requests", prefs::get, prefs::put);
            return built;
        };
        table = fromEdt(build);
        frames.add(showInFrame(table));
        ColumnManagementDialog dialog = openManageColumns();
        chooseAdd(dialog, "Regex Column...");
        fillRegexDialog("Host", "https?://([^/]+)", null);
        onEdt(() -> button(dialog, "Close").doClick());
        // customColumns appears in the saved JSON once a custom column exists.
        waitUntil(() -> String.valueOf(prefs.get("requests")).contains("customColumns"));

        RequestTable<SimpleRequestRowObject> next = fromEdt(build);
        frames.add(showInFrame(next));
        // Host returns after the three built columns, so restoring also works for a table that was
        // not built from the default columns.
        assertEquals(List.of("#", "URL", "Status", "Host"), headers(next));
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            // A missing or unreadable file reads as empty, so waitUntil keeps polling.
            return "";
        }
    }

    private interface Check {
        boolean test() throws Exception;
    }

    /**
     * Lets checks that throw checked exceptions be polled; an exception counts as not yet true.
     */
    private static boolean fromEdt0(Check check) {
        try {
            return check.test();
        } catch (Exception e) {
            return false;
        }
    }
}
