package com.ixnolia.swing;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.ui.RequestTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** Runs Swing code on the event thread and finds and drives windows and components as a user would. */
public final class SwingTestSupport {
    public interface EdtCall<T> {
        T call() throws Exception;
    }

    public interface EdtRun {
        void run() throws Exception;
    }

    private SwingTestSupport() {
    }

    /**
     * Runs the call on the event thread, waits for it, and rethrows its exception on the calling
     * thread. It must not be called from the event thread, where invokeAndWait throws.
     */
    public static <T> T fromEdt(EdtCall<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public static void onEdt(EdtRun run) throws Exception {
        fromEdt(() -> {
            run.run();
            return null;
        });
    }

    /** Shows the component in a frame, as a host program does. */
    public static JFrame showInFrame(Component component) throws Exception {
        return fromEdt(() -> {
            JFrame frame = new JFrame("test");
            // The component must be a Container, or the cast fails.
            frame.setContentPane((Container) component);
            frame.setSize(1200, 500);
            frame.setVisible(true);
            return frame;
        });
    }

    /** Waits until the table has applied its queued changes and the event thread is idle. */
    public static void settle(RequestTable<?> table) throws Exception {
        // After 10 s it returns without failing, even if the table is still busy.
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            // The sleep lets queued work start before busy is checked.
            Thread.sleep(30);
            // An empty call returns only after every event queued before it has run.
            onEdt(() -> { });
        } while (table.isBusy() && System.currentTimeMillis() < deadline);
        // Two more flushes let events posted by the last batch run as well.
        onEdt(() -> { });
        onEdt(() -> { });
    }

    /** Types into the filter field and waits past the filter's delay. */
    public static void filter(RequestTable<?> table, String text) throws Exception {
        onEdt(() -> table.setFilterText(text));
        // The filter waits for the typing to pause: 250 ms after the last change, checked every 250 ms
        Thread.sleep(1000);
        settle(table);
    }

    /** The header texts of the table's visible columns, in view order. */
    public static List<String> headers(RequestTable<?> table) throws Exception {
        // Hidden columns are not in the column model, so only visible headers come back.
        return fromEdt(() -> Collections.list(table.getColumnModel().getColumns()).stream()
                .map(c -> String.valueOf(c.getHeaderValue())).collect(Collectors.toList()));
    }

    /**
     * Content type, length, time and empty bodies are fixed; only id, URL, method and status vary.
     */
    public static SimpleRequestRowObject row(int id, String url, String method, Integer status) {
        return new SimpleRequestRowObject(id, url, method, status, "text/html", 10, null, null, null, 5L,
                new byte[0], new byte[0]);
    }

    /**
     * Depth first, each parent before its children. The root itself is not tested.
     */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    public static AbstractButton button(Container root, String text) {
        // Takes the first match in find's order. Finding none fails the test.
        return find(root, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** Clicks later on the event thread, for a click that opens a modal window. */
    public static void clickLater(AbstractButton button) {
        // Calling doClick directly on a button that opens a modal dialog would block until the
        // dialog closes.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a showing dialog of the given type, or with the given title. */
    public static <T extends Dialog> T waitForDialog(Class<T> type, String title) throws Exception {
        // Polls every 50 ms for up to 10 s. A null title accepts any title.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()
                        && (title == null || title.equals(((Dialog) window).getTitle()))) {
                    Thread.sleep(100);
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + type.getSimpleName() + " " + title);
    }

    /** Answers a message or confirm dialog with the given title. */
    public static void answer(String title, String buttonText) throws Exception {
        // Dialog.class matches any showing dialog, so the title alone picks this one.
        Dialog dialog = waitForDialog(Dialog.class, title);
        onEdt(() -> button(dialog, buttonText).doClick());
    }

    /** Presses a key on a component through its key bindings, as the keyboard does. */
    public static void press(JComponent component, KeyStroke key) throws Exception {
        // Only the WHEN_FOCUSED input map is consulted. A key bound in another map gives a null
        // action, and the call fails.
        onEdt(() -> component.getActionMap().get(component.getInputMap().get(key))
                .actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "")));
    }

    public static String clipboard() throws Exception {
        // Throws if the clipboard holds no text.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    public static void setClipboard(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}
