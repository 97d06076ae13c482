/*
 * Decides whether a request row matches a query string, as a Predicate used for filtering rows.
 * The constructor picks a mode once: a query that looks like a field expression is parsed into a
 * FilterExpression, and any other query is matched against several row fields as a regex or as a
 * plain substring. test then applies the chosen mode to each row, and a null or empty query
 * matches every row.
 */
package com.ixnolia.swing.requesttable;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.filter.FilterExpression;

import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RequestTableFilter<R extends SimpleRequestRowObject> implements Predicate<R> {
    private final String queryText;
    private final boolean caseSensitive;
    private final boolean regex;
    private final Pattern pattern;
    private final FilterExpression advancedFilter;
    private final boolean useAdvancedFilter;
    private final RequestTableModel<R> tableModel;
    
    public RequestTableFilter(String queryText, boolean caseSensitive, boolean regex) {
        this(queryText, caseSensitive, regex, null);
    }
    
    public RequestTableFilter(String queryText, boolean caseSensitive, boolean regex, RequestTableModel<R> tableModel) {
        this.queryText = queryText;
        this.caseSensitive = caseSensitive;
        this.regex = regex;
        this.tableModel = tableModel;
        
        // A parse is tried only when detectAdvancedFilter sees field prefixes or brackets; a parse
        // that throws or reports itself invalid leaves the filter in simple text mode.
        FilterExpression tempFilter = null;
        boolean isAdvanced = false;
        
        if (queryText != null && !queryText.isEmpty() && detectAdvancedFilter(queryText)) {
            try {
                tempFilter = new FilterExpression(queryText);
                if (tempFilter.isValid()) {
                    isAdvanced = true;
                }
            } catch (Exception e) {
                // Advanced filter parsing failed
                // Fall back to simple text matching
            }
        }
        
        // Stored even when invalid, so getAdvancedFilter can return a parsed expression that is
        // not used; isAdvancedFilter is what tells callers whether it applies.
        this.advancedFilter = tempFilter;
        this.useAdvancedFilter = isAdvanced;
        
        // A regex is compiled only in simple mode; a bad pattern makes the constructor throw
        // IllegalArgumentException, so callers building a filter from raw input must be ready to
        // catch it.
        if (!useAdvancedFilter && regex && queryText != null && !queryText.isEmpty()) {
            try {
                int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
                this.pattern = Pattern.compile(queryText, flags);
            } catch (PatternSyntaxException e) {
                throw new IllegalArgumentException("Invalid regex pattern: " + e.getMessage(), e);
            }
        } else {
            this.pattern = null;
        }
    }
    
    private boolean detectAdvancedFilter(String query) {
        if (query == null) {
            return false;
        }
        
        String lower = query.toLowerCase();
        // Plain substring checks on the lowercased query, so "REQ.method" counts, and so does any
        // text merely containing "res.", such as "scores.txt"; such text then falls back to simple
        // mode only if parsing fails or reports invalid.
        return lower.contains("request.") || lower.contains("response.") || 
               lower.contains("req.") || lower.contains("resp.") || lower.contains("res.") ||
               (lower.contains("[") && lower.contains("]"));
    }
    
    public boolean isAdvancedFilter() {
        return useAdvancedFilter;
    }
    
    public FilterExpression getAdvancedFilter() {
        return advancedFilter;
    }
    
    @Override
    public boolean test(R row) {
        if (queryText == null || queryText.isEmpty()) {
            return true;
        }
        
        if (useAdvancedFilter && advancedFilter != null) {
            return advancedFilter.evaluate(row, tableModel);
        }
        
        // Stops at the first field that matches; the status is turned into text, so the query "40"
        // matches status 404.
        return matchesField(row.getUrl()) ||
               matchesField(row.getMethod()) ||
               matchesField(String.valueOf(row.getStatus())) ||
               matchesField(row.getContentType()) ||
               matchesField(row.getTitle()) ||
               matchesField(row.getLocation()) ||
               matchesField(row.getServer());
    }
    
    private boolean matchesField(String fieldValue) {
        if (fieldValue == null) {
            return false;
        }
        
        // find() accepts a match anywhere in the field, so a pattern must use anchors such as
        // "^GET" to match only at the start.
        if (regex && pattern != null) {
            return pattern.matcher(fieldValue).find();
        }
        
        if (caseSensitive) {
            return fieldValue.contains(queryText);
        } else {
            // Both sides are lowercased on every call, so the query "Json" matches
            // "application/json".
            return fieldValue.toLowerCase().contains(queryText.toLowerCase());
        }
    }
}
