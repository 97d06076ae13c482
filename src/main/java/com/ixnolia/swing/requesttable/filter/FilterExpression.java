package com.ixnolia.swing.requesttable.filter;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.filter.parser.ASTExpression;
import com.ixnolia.swing.requesttable.filter.parser.FilterEvaluationVisitor;
import com.ixnolia.swing.requesttable.filter.parser.FilterParser;
import com.ixnolia.swing.requesttable.filter.parser.ParseException;

/**
 * Service class for parsing and evaluating filter expressions.
 * Provides a clean API for filter operations with proper error handling.
 */
public class FilterExpression {
    private final String filterString;
    private final ASTExpression ast;
    private final FilterEvaluationVisitor visitor;
    private final String parseError;

    /**
     * Creates a new FilterExpression by parsing the given filter string.
     *
     * @param filterString the filter expression to parse
     */
    public FilterExpression(String filterString) {
        this.filterString = filterString;
        // Each expression keeps its own visitor, created once here and reused for every row it
        // evaluates.
        this.visitor = new FilterEvaluationVisitor();

        ASTExpression parsedAst = null;
        String error = null;

        // Parse failures are caught and stored instead of thrown, so constructing an expression
        // never fails for bad input and callers check isValid or getParseError.
        try {
            parsedAst = FilterParser.parseFilter(filterString);
        } catch (ParseException e) {
            error = formatParseException(e);
        } catch (Exception e) {
            error = "Parse error: " + e.getMessage();
        }

        this.ast = parsedAst;
        this.parseError = error;
    }

    /**
     * Checks if the filter expression is valid.
     *
     * @return true if the filter was parsed successfully, false otherwise
     */
    public boolean isValid() {
        // Both conditions are checked because a parser that returns null without throwing still
        // leaves the expression invalid.
        return ast != null && parseError == null;
    }

    /**
     * Gets the parse error message, if any.
     *
     * @return the error message, or null if the filter is valid
     */
    public String getParseError() {
        return parseError;
    }

    /**
     * Gets the original filter string.
     *
     * @return the filter string
     */
    public String getFilterString() {
        return filterString;
    }

    /**
     * Evaluates this filter expression against a SimpleRequestRowObject.
     * If the filter is invalid, returns false.
     *
     * @param row the row to evaluate against
     * @return true if the row matches the filter, false otherwise
     */
    public boolean evaluate(SimpleRequestRowObject row) {
        return evaluate(row, null);
    }

    /**
     * Evaluates this filter expression against a SimpleRequestRowObject with a table model for metadata evaluation.
     * If the filter is invalid, returns false.
     *
     * @param row the row to evaluate against
     * @param tableModel optional table model for metadata field evaluation (can be null)
     * @return true if the row matches the filter, false otherwise
     */
    public boolean evaluate(SimpleRequestRowObject row, RequestTableModel tableModel) {
        // An invalid filter matches no rows rather than all of them.
        if (!isValid()) {
            return false;
        }

        // Any exception during evaluation counts as a non-match for this row only, so the rows
        // that follow are still evaluated.
        try {
            return visitor.visit(ast, row, tableModel);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Formats a ParseException into a user-friendly error message.
     *
     * @param e the ParseException
     * @return a formatted error message
     */
    private String formatParseException(ParseException e) {
        String message = e.getMessage();

        // Simplify common exception messages
        if (message != null) {
            // Drop the "Was expecting:" part and everything after it
            int wasExpectingIndex = message.indexOf("Was expecting:");
            // The check is greater than zero, so a message that starts with "Was expecting:" is
            // left whole instead of becoming empty.
            if (wasExpectingIndex > 0) {
                message = message.substring(0, wasExpectingIndex).trim();
            }

            // Clean up the message
            message = message.replace("Encountered:", "").trim();
        }

        return message != null ? message : "Parse error";
    }

    @Override
    public String toString() {
        return "FilterExpression{" +
                "filterString='" + filterString + '\'' +
                ", valid=" + isValid() +
                (parseError != null ? ", error='" + parseError + '\'' : "") +
                '}';
    }

    /**
     * Validates a filter string by parsing it into a FilterExpression.
     *
     * @param filterString the filter string to validate
     * @return true if valid, false otherwise
     */
    public static boolean isValidFilter(String filterString) {
        // Blank input is checked before parsing, so null, empty or whitespace-only strings count
        // as valid and are never given to the parser.
        if (filterString == null || filterString.trim().isEmpty()) {
            return true; // Empty filter is valid (no filtering)
        }

        return new FilterExpression(filterString).isValid();
    }

    /**
     * Gets the error message for a filter string.
     *
     * @param filterString the filter string to check
     * @return error message, or null if valid
     */
    public static String getFilterError(String filterString) {
        // This uses the same blank check as isValidFilter, so the two always agree on whether a
        // string is acceptable.
        if (filterString == null || filterString.trim().isEmpty()) {
            return null; // Empty filter has no error
        }

        // Parsing through an instance, as isValidFilter does, keeps the two consistent
        return new FilterExpression(filterString).getParseError();
    }
}
