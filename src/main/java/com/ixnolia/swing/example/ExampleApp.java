/*
 * Starts a demonstration window with two tabs: a request table filled with twelve fixed sample
 * exchanges, and a string list with five entries. main takes the settings folder from the first
 * argument or falls back to a relative folder name. It then builds every Swing component inside
 * invokeLater, so they are created on the event thread. The table's column state persistence is
 * switched on before any rows are added. sampleRows doubles as a fixed data set that the tests
 * read, and row turns each sample's fields into raw request and response bytes.
 */
package com.ixnolia.swing.example;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.ui.RequestTable;
import com.ixnolia.swing.stringlist.StringListPanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * A host window for the two components: a RequestTable with sample rows and saved column state,
 * and a StringListPanel. The first argument names the settings folder.
 */
public class ExampleApp {

    public static void main(String[] args) {
        // The fallback is a relative path, so it resolves against the working directory the
        // program was started from.
        File settingsDir = new File(args.length > 0 ? args[0] : ".example-settings");
        SwingUtilities.invokeLater(() -> {
            RequestTable<SimpleRequestRowObject> requestTable = new RequestTable<>();
            requestTable.enableColumnStatePersistence(settingsDir);
            sampleRows().forEach(requestTable::addRequest);

            StringListPanel stringList = new StringListPanel();
            stringList.setRows(List.of("admin", "login", "api/v1/users", "Backup", "config.php"));

            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab("Requests", requestTable);
            tabs.addTab("Strings", stringList);

            JFrame frame = new JFrame("ixnolia-swing example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setContentPane(tabs);
            frame.setSize(1200, 500);
            // Passing null centres the frame on the screen rather than on another component.
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    /**
     * List.of returns an immutable list, so callers cannot add or remove rows. Ids run 1 to 12 in
     * list order and cover 2xx, 3xx, 4xx and 5xx statuses across several servers, which the filter
     * and table tests count on.
     */
    public static List<SimpleRequestRowObject> sampleRows() {
        return List.of(
            row(1, "https://example.com/", "GET", 200, "text/html", 5120, "Example Domain", null, "nginx", 120L),
            row(2, "https://example.com/login", "POST", 302, "text/html", 0, null, "/dashboard", "nginx", 85L),
            row(3, "https://example.com/dashboard", "GET", 200, "text/html", 10240, "Dashboard", null, "nginx", 210L),
            row(4, "https://example.com/api/v1/users", "GET", 200, "application/json", 842, null, null, "gunicorn", 45L),
            row(5, "https://example.com/api/v1/users", "POST", 201, "application/json", 96, null, null, "gunicorn", 60L),
            row(6, "https://example.com/api/v1/users/7", "DELETE", 403, "application/json", 38, null, null, "gunicorn", 30L),
            row(7, "https://example.com/admin", "GET", 401, "text/html", 512, "Unauthorized", null, "Apache", 15L),
            row(8, "https://example.com/old-page", "GET", 301, "text/html", 0, null, "https://example.com/new-page", "Apache", 12L),
            row(9, "https://example.com/missing.js", "GET", 404, "application/javascript", 0, "Not Found", null, "nginx", 8L),
            row(10, "https://example.com/upload", "PUT", 500, "text/plain", 21, null, null, "Jetty", 1500L),
            row(11, "https://example.com/style.css", "GET", 200, "text/css", 2048, null, null, "nginx", 22L),
            row(12, "https://example.com/api/v2/search?q=test", "GET", 200, "application/json", 4096, null, null, "Kestrel", 330L));
    }

    private static SimpleRequestRowObject row(int id, String url, String method, int status, String contentType,
                                              int length, String title, String location, String server, long time) {
        String path = url.replaceFirst("https://[^/]+", "");
        // The Host header is always example.com, whatever host the URL names.
        byte[] request = (method + " " + path + " HTTP/1.1\r\nHost: example.com\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        // A title element is the whole body and only appears when a title is given. The length
        // argument is passed on separately and is not computed from these bytes.
        byte[] response = ("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nServer: " + server
                + "\r\n\r\n" + (title != null ? "<title>" + title + "</title>" : "")).getBytes(StandardCharsets.UTF_8);
        // location goes only into the row object; it is not written into the response bytes.
        return new SimpleRequestRowObject(id, url, method, status, contentType, length, title, location, server,
                time, request, response);
    }
}
