/*
 * Runs filter text against the twelve example rows and compares the ids of the matching rows. This
 * pins down what each operator means, precedence, case rules, null handling and custom column
 * lookup. matching parses the text once and fails with the parse error if the text is refused. It
 * then evaluates every row, with or without a table model.
 */
package com.ixnolia.swing.requesttable.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolia.swing.example.ExampleApp;
import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.columns.custom.BooleanColumn;
import com.ixnolia.swing.requesttable.columns.custom.RegexColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FilterExpressionTest {
    /**
     * Ids 1 to 12 are list positions plus one, so ROWS.get(0) is id 1.
     */
    private static final List<SimpleRequestRowObject> ROWS = ExampleApp.sampleRows();

    private static List<Integer> matching(String expression, RequestTableModel<SimpleRequestRowObject> model) {
        FilterExpression filter = new FilterExpression(expression);
        assertTrue(filter.isValid(), () -> expression + ": " + filter.getParseError());
        // Ids come back in list order, so each expected list is ascending.
        return ROWS.stream().filter(row -> filter.evaluate(row, model))
                .map(SimpleRequestRowObject::getId).collect(Collectors.toList());
    }

    private static List<Integer> matching(String expression) {
        // A null model means bracketed custom column names never resolve.
        return matching(expression, null);
    }

    @Test
    void theDialogsExamplesHoldOnSuitableRows() {
        assertEquals(List.of(2, 5), matching("Request.Method == 'POST'"));
        // Rows 6, 7, 9 and 10 have statuses 403, 401, 404 and 500.
        assertEquals(List.of(6, 7, 9, 10), matching("Response.Status >= 400"));
        assertEquals(List.of(4, 5, 6, 12), matching("Response.ContentType CONTAINS 'json'"));
        assertEquals(List.of(1, 3, 4, 5, 11, 12), matching("Response.Status >= 200 AND Response.Status < 300"));
        assertEquals(List.of(4, 5, 6, 12), matching("Request.Url MATCHES \".*/api/.*\""));
        // 200 matches rows 1, 3, 4, 11 and 12, 302 matches row 2 and 301 matches row 8; row 5 has
        // 201 and is left out.
        assertEquals(List.of(1, 2, 3, 4, 8, 11, 12), matching("Response.Status IN [200, 301, 302]"));
    }

    @Test
    void numericFieldsCompareAsNumbersAndOtherFieldsAsText() {
        // The lengths 5120, 10240, 2048 and 4096 exceed 1000, and the short prefixes Resp and Req
        // are accepted.
        assertEquals(List.of(1, 3, 11, 12), matching("Resp.ContentLength > 1000"));
        assertEquals(List.of(10), matching("Response.ResponseTime >= 1000"));
        assertEquals(List.of(1, 2), matching("Req.Id <= 2"));
        // Text that is not a number, compared against a numeric field, fails every row rather than
        // raising an error.
        assertEquals(List.of(), matching("Response.Status == 'abc'"));
        // == is case-sensitive, unlike CONTAINS.
        assertEquals(List.of(), matching("Request.Method == 'post'"));
        assertEquals(List.of(1, 2, 3, 9, 11), matching("Response.Server CONTAINS 'NGINX'"));
        // In case-sensitive order Apache and Jetty come before 'Jz'; nginx, gunicorn and Kestrel
        // come after it.
        assertEquals(List.of(7, 8, 10), matching("Response.Server < 'Jz'"));
        assertEquals(List.of(7), matching("Request.Url MATCHES '.*/admin'"));
        assertEquals(List.of(), matching("Request.Url MATCHES 'admin'"));
        // The raw request starts with a line such as "POST /login HTTP/1.1", and CONTAINS lowers
        // both sides, so only the two POST rows match.
        assertEquals(List.of(2, 5), matching("Request.Body CONTAINS 'post /'"));
        // (?s) lets .* cross the CRLF line breaks so the whole response can match; only row 8 has
        // status 301.
        assertEquals(List.of(8), matching("Response.Body MATCHES '(?s)HTTP/1.1 301.*'"));
        // A null field value makes every comparison false, != included
        assertEquals(List.of(1, 3, 7), matching("Response.Title != 'Not Found'"));
        // The text is accepted as valid, yet the broken pattern matches no row.
        assertEquals(List.of(), matching("Request.Url MATCHES '['"));
    }

    @Test
    void andBindsTighterThanOrAndParenthesesGroup() {
        assertEquals(List.of(1, 2, 3, 4, 5, 11, 12),
                matching("Request.Method == 'POST' OR Response.Status == 200"));
        // Keywords ignore case and AND binds first, so this reads as POST OR (>=400 AND GET). That
        // gives rows 2 and 5, plus the GET errors 7 and 9; row 6 is a DELETE and row 10 a PUT.
        assertEquals(List.of(2, 5, 7, 9),
                matching("request.method == 'POST' or response.status >= 400 and request.method == 'GET'"));
        assertEquals(List.of(2, 5, 7),
                matching("Request.Method == 'POST' OR Response.Status >= 400 AND Request.Url CONTAINS 'admin'"));
        // Parentheses make OR run first, which leaves only row 7, the one whose URL contains
        // admin.
        assertEquals(List.of(7),
                matching("(Request.Method == 'POST' OR Response.Status >= 400) AND Request.Url CONTAINS 'admin'"));
    }

    @Test
    void bracketsReferToCustomColumnsOfTheTableModel() {
        // Custom columns are added to the model, and bracketed names are looked up there.
        RequestTableModel<SimpleRequestRowObject> model = new RequestTableModel<>();
        model.addCustomColumn(new RegexColumn("Api Version", 80, RequestTableField.URL, "/api/(v\\d)/", 1));
        // Response times above 200 are rows 3, 10 and 12, with 210, 1500 and 330.
        model.addCustomColumn(new BooleanColumn("Slow", 80, "Response.ResponseTime > 200"));
        assertEquals(List.of(4, 5, 6), matching("[Api Version] == 'v1'", model));
        // '[ slow ]' finds the column named Slow, so bracket names are trimmed and compared
        // ignoring case. All three slow rows have status 200 or 500.
        assertEquals(List.of(3, 10, 12), matching("[ slow ] == 'true' AND Response.Status IN [200, 500]", model));
        // An unknown column makes even != false.
        assertEquals(List.of(), matching("[Missing] != 'x'", model));
        // With no model, the same Slow column cannot be found.
        assertEquals(List.of(), matching("[Slow] == 'true'"));
        model.dispose();
    }

    @Test
    void textThatDoesNotParseIsRefusedWithAReason() {
        // Blank text counts as no filter and reports no error.
        assertNull(FilterExpression.getFilterError("  "));
        FilterExpression unfinished = new FilterExpression("Request");
        assertFalse(unfinished.isValid());
        // The error gives the column just past 'Request', which is seven characters long, and
        // leaves out the parser's list of expected tokens.
        assertTrue(unfinished.getParseError().contains("column 7"));
        assertFalse(unfinished.getParseError().contains("Was expecting"));
        // A filter that failed to parse passes no row.
        assertFalse(unfinished.evaluate(ROWS.get(0)));
        assertTrue(FilterExpression.getFilterError("Foo.Url == 'x'").contains("Foo"));
        // Status belongs to Response, so Request.Status is refused and named in the message.
        assertTrue(FilterExpression.getFilterError("Request.Status == 200").contains("Request.Status"));
        assertFalse(FilterExpression.isValidFilter("Request.Url == 'open"));
        // IN needs at least one value; an unclosed string and a trailing AND are refused too.
        assertFalse(FilterExpression.isValidFilter("Response.Status IN []"));
        assertFalse(FilterExpression.isValidFilter("Request.Url == 'x' AND"));
    }
}
