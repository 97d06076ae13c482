/*
 * Checks that RequestTableBuilder produces tables whose columns come from the builder. A column
 * added as hidden still exists in the model at its added index but stays out of the header until
 * it is shown. A descriptor built from three columns gives a model with just those columns, in the
 * order withColumn was called. Cell values are then read through the view to confirm that each
 * column maps to the right field.
 */
package com.ixnolia.swing.requesttable;

import static com.ixnolia.swing.SwingTestSupport.fromEdt;
import static com.ixnolia.swing.SwingTestSupport.headers;
import static com.ixnolia.swing.SwingTestSupport.onEdt;
import static com.ixnolia.swing.SwingTestSupport.settle;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixnolia.swing.example.ExampleApp;
import com.ixnolia.swing.requesttable.columns.IdColumn;
import com.ixnolia.swing.requesttable.columns.StatusColumn;
import com.ixnolia.swing.requesttable.columns.UrlColumn;
import com.ixnolia.swing.requesttable.columns.custom.RegexColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.filter.RequestTableField;
import com.ixnolia.swing.requesttable.ui.RequestTable;

import java.util.List;

import org.junit.jupiter.api.Test;

class RequestTableBuilderTest {

    @Test
    void builtTablesShowTheirOwnColumnSets() throws Exception {
        RegexColumn host = new RegexColumn("Host", 120, RequestTableField.URL, "https?://([^/]+)", 1);
        RequestTable<SimpleRequestRowObject> extended = fromEdt(() -> new RequestTableBuilder<SimpleRequestRowObject>()
                .withDefaultColumns().withColumn(host, false).build());
        assertEquals(List.of("#", "URL", "Method", "Status", "Content-Type", "Length", "Title", "Location"),
                headers(extended));
        // Host sits at model index 10, after the ten default columns: eight visible and two
        // hidden.
        assertEquals("Host", extended.getModel().getColumnName(10));
        onEdt(() -> extended.getColumnModel().setVisible(extended.getColumnModel().getColumnByModelIndex(10), true));
        // Once shown, Host takes view position 8, right after the eight visible defaults.
        assertEquals("Host", headers(extended).get(8));

        RequestTable<SimpleRequestRowObject> own = fromEdt(() -> new RequestTable<>(
                new RequestTableBuilder<SimpleRequestRowObject>()
                        .withColumn(new StatusColumn<>(), true)
                        .withColumn(new IdColumn<>(), false)
                        .withColumn(new UrlColumn<>(), true)
                        .buildDescriptor()));
        onEdt(() -> ExampleApp.sampleRows().forEach(own::addRequest));
        settle(own);
        // The hidden # column is missing from the header yet keeps model index 2, following the
        // order of the withColumn calls.
        assertEquals(List.of("Status", "URL"), headers(own));
        assertEquals(List.of("Status", "URL", "#"), List.of(own.getModel().getColumnName(0),
                own.getModel().getColumnName(1), own.getModel().getColumnName(2)));
        // View row 1 is the second sample, the POST to /login with status 302, which holds while
        // rows stay in the order added.
        assertEquals(302, fromEdt(() -> own.getTable().getValueAt(1, 0)));
        assertEquals("https://example.com/login", fromEdt(() -> own.getTable().getValueAt(1, 1)));
    }
}
