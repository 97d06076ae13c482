package com.ixnolia.swing.requesttable.columns.custom;

import com.google.gson.JsonObject;
import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.filter.FilterExpression;

import java.util.Comparator;
import java.util.Objects;

/**
 * A table column that displays boolean values based on filter expressions.
 * Shows true/false for each row depending on whether it matches the expression.
 * Uses the FilterExpression class to evaluate expressions against row objects.
 */
public final class BooleanColumn extends AbstractDynamicTableColumn<SimpleRequestRowObject, Boolean> {

    /**
     * Kept alongside the compiled form so the column can be described and written to JSON in the
     * text it was given.
     */
    private final String expressionString;
    private final FilterExpression filterExpression;

    /**
     * Creates a new BooleanColumn.
     *
     * @param columnName The display name of this column
     * @param preferredWidth The preferred width of this column in pixels
     * @param expressionString The filter expression string to evaluate for each row
     * @throws NullPointerException if expressionString is null
     * @throws IllegalArgumentException if the expression is invalid
     */
    public BooleanColumn(String columnName, int preferredWidth, String expressionString) {
        super(columnName, preferredWidth);

        this.expressionString = Objects.requireNonNull(expressionString, "expressionString cannot be null");

        // Compile the expression - this must succeed
        this.filterExpression = new FilterExpression(expressionString);
        // An expression that fails to parse is refused here, so every built column holds one that
        // parsed and getValue never meets a parse error.
        if (!filterExpression.isValid()) {
            throw new IllegalArgumentException("Invalid filter expression: " + filterExpression.getParseError());
        }
    }

    @Override
    public Boolean getValue(SimpleRequestRowObject rowObject) {
        // Unlike RegexColumn, a null row throws rather than yielding a default value.
        Objects.requireNonNull(rowObject, "rowObject cannot be null");
        
        // Any exception from evaluation reads as false, so a broken row shows the same as a
        // non-matching one and never reaches the table.
        try {
            return filterExpression.evaluate(rowObject);
        } catch (Exception e) {
            // If evaluation fails, return false
            return false;
        }
    }

    @Override
    public Class<Boolean> getColumnClass() {
        return Boolean.class;
    }

    @Override
    public Comparator<Boolean> getComparator() {
        // Boolean columns should sort false before true (false < true)
        return Comparator.naturalOrder();
    }

    @Override
    public String getColumnDescription() {
        // Example: name "Has JSON" with expression "x" gives "Has JSON [x]".
        return getColumnName() + " [" + expressionString + "]";
    }

    /**
     * Gets the filter expression string.
     * 
     * @return The expression string
     */
    public String getExpressionString() {
        return expressionString;
    }

    /**
     * Serializes this BooleanColumn to JSON.
     *
     * @return JSON object representation
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // The "type" tag lets fromJson reject objects written by other column kinds.
        json.addProperty("type", "boolean");
        json.addProperty("name", getColumnName());
        json.addProperty("preferredWidth", getColumnPreferredWidth());
        json.addProperty("expression", expressionString);
        return json;
    }

    /**
     * Deserializes a BooleanColumn from JSON.
     *
     * @param json JSON object representation
     * @return New BooleanColumn instance
     * @throws IllegalArgumentException if required fields are missing or invalid
     * @throws NullPointerException if json is null
     */
    public static BooleanColumn fromJson(JsonObject json) {
        Objects.requireNonNull(json, "json cannot be null");

        // Validate type
        String type = json.has("type") ? json.get("type").getAsString() : null;
        if (!"boolean".equals(type)) {
            throw new IllegalArgumentException("Invalid type: expected 'boolean', got '" + type + "'");
        }

        // Validate required fields
        if (!json.has("name")) {
            throw new IllegalArgumentException("Missing required field: name");
        }
        if (!json.has("preferredWidth")) {
            throw new IllegalArgumentException("Missing required field: preferredWidth");
        }
        if (!json.has("expression")) {
            throw new IllegalArgumentException("Missing required field: expression");
        }

        // Extract values
        String name = json.get("name").getAsString();
        // getAsInt fails on a value that is not a number instead of falling back to a default.
        int preferredWidth = json.get("preferredWidth").getAsInt();
        String expression = json.get("expression").getAsString();

        // Going through the constructor means a stored expression that no longer parses is
        // rejected here as well.
        return new BooleanColumn(name, preferredWidth, expression);
    }

    @Override
    public String toString() {
        return "BooleanColumn{" +
                "name='" + getColumnName() + '\'' +
                ", preferredWidth=" + getColumnPreferredWidth() +
                ", expression='" + expressionString + '\'' +
                '}';
    }
}
