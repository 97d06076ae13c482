package com.ixnolia.swing.requesttable.columns.custom;

import com.google.gson.JsonObject;
import com.ixnolia.swing.requesttable.column.AbstractDynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.filter.RequestTableField;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A dynamic table column that displays text extracted from a source field using a regex pattern.
 *
 * <p>This column extracts text from a specified field of the {@link SimpleRequestRowObject}
 * using a regular expression. The field value is converted to a string representation
 * based on its type before matching:
 * <ul>
 * <li><b>String</b> - Used directly</li>
 * <li><b>byte[]</b> - Converted to string using UTF-8 encoding</li>
 * <li><b>Other types</b> - Converted using {@code toString()}</li>
 * <li><b>null</b> - Displayed as empty string</li>
 * </ul>
 *
 * @see AbstractDynamicTableColumn
 * @see RequestTableField
 */
public final class RegexColumn extends AbstractDynamicTableColumn<SimpleRequestRowObject, String> {

    /**
     * Shared by toJson and fromJson so the written tag and the tag checked always agree.
     */
    private static final String JSON_TYPE = "regex";

    private final RequestTableField sourceField;
    private final String regexPattern;
    private final int captureGroup;
    private final Pattern compiledPattern;

    /**
     * Creates a new regex-based table column.
     *
     * @param columnName the name of the column
     * @param preferredWidth the preferred width in pixels
     * @param sourceField the field to extract text from (must not be null)
     * @param regexPattern the regex pattern string (must not be null)
     * @param captureGroup the capture group to extract (0 for whole match, >= 0)
     * @throws NullPointerException if sourceField or regexPattern is null
     * @throws IllegalArgumentException if captureGroup < 0
     * @throws PatternSyntaxException if regexPattern is invalid regex
     */
    public RegexColumn(String columnName, int preferredWidth, RequestTableField sourceField, 
                       String regexPattern, int captureGroup) {
        super(columnName, preferredWidth);

        this.sourceField = Objects.requireNonNull(sourceField, "sourceField cannot be null");
        this.regexPattern = Objects.requireNonNull(regexPattern, "regexPattern cannot be null");
        
        // Only negative groups are rejected here; a group number above what the pattern has is
        // allowed and reads as empty in getValue.
        if (captureGroup < 0) {
            throw new IllegalArgumentException("captureGroup must be >= 0, got: " + captureGroup);
        }
        this.captureGroup = captureGroup;

        // Compile and validate the regex pattern early to fail fast
        try {
            // Compiled once here so getValue reuses the same Pattern for every row.
            this.compiledPattern = Pattern.compile(regexPattern);
        } catch (PatternSyntaxException e) {
            // Rethrown with the column name added, keeping the original pattern and error index.
            throw new PatternSyntaxException(
                "Invalid regex pattern for column '" + columnName + "': " + e.getMessage(),
                e.getPattern(), e.getIndex());
        }
    }

    @Override
    public String getValue(SimpleRequestRowObject rowObject) {
        // A null row, null field, empty text, no match and a missing group all give "", so a cell
        // never shows null.
        if (rowObject == null) {
            return "";
        }

        // Get the raw field value using the field's getValue method
        Object fieldValue = sourceField.getValue(rowObject);
        
        // If field value is null, return empty string
        if (fieldValue == null) {
            return "";
        }

        // Convert to string based on type
        String stringValue = convertToString(fieldValue);
        
        // If string is empty, return empty
        if (stringValue.isEmpty()) {
            return "";
        }

        // Apply regex matching
        Matcher matcher = compiledPattern.matcher(stringValue);
        
        // If no match found, return empty string
        if (!matcher.find()) {
            return "";
        }

        // Extract the requested capture group
        try {
            // A group that exists but did not take part in the match gives null, shown as "".
            return Objects.requireNonNullElse(matcher.group(captureGroup), "");
        } catch (IndexOutOfBoundsException e) {
            // Capture group doesn't exist, return empty
            return "";
        }
    }

    @Override
    public Class<String> getColumnClass() {
        return String.class;
    }

    @Override
    public String getColumnDescription() {
        return String.format("Regex column: extract from %s using pattern '%s' (group %d)",
                           sourceField, regexPattern, captureGroup);
    }

    /**
     * Gets the source field for this regex column.
     *
     * @return the source field (never null)
     */
    public RequestTableField getSourceField() {
        return sourceField;
    }

    /**
     * Gets the regex pattern for this regex column.
     *
     * @return the regex pattern string (never null)
     */
    public String getRegexPattern() {
        return regexPattern;
    }

    /**
     * Gets the capture group number for this regex column.
     *
     * @return the capture group number (0 for whole match, >= 0)
     */
    public int getCaptureGroup() {
        return captureGroup;
    }

    /**
     * Converts this regex column to a JSON object.
     *
     * @return JSON object containing the regex column data
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", JSON_TYPE);
        json.addProperty("name", getColumnName());
        json.addProperty("preferredWidth", getColumnPreferredWidth());
        // The enum constant name is stored so fromJson can restore it with valueOf.
        json.addProperty("sourceField", sourceField.name());
        json.addProperty("pattern", regexPattern);
        json.addProperty("captureGroup", captureGroup);
        return json;
    }

    /**
     * Creates a regex column from a JSON object.
     *
     * @param json the JSON object containing the regex column data (must not be null)
     * @return a new RegexColumn instance
     * @throws NullPointerException if json is null
     * @throws IllegalArgumentException if the JSON is invalid or regex pattern is malformed
     */
    public static RegexColumn fromJson(JsonObject json) {
        Objects.requireNonNull(json, "json cannot be null");

        // Validate type
        if (!json.has("type") || !JSON_TYPE.equals(json.get("type").getAsString())) {
            throw new IllegalArgumentException("Invalid or missing 'type' field, expected: " + JSON_TYPE);
        }

        String name = getRequiredString(json, "name");
        int preferredWidth = getRequiredInt(json, "preferredWidth");
        String sourceFieldName = getRequiredString(json, "sourceField");
        String pattern = getRequiredString(json, "pattern");
        int captureGroup = getRequiredInt(json, "captureGroup");

        // Parse the source field
        RequestTableField sourceField;
        try {
            // valueOf is case-sensitive and needs the exact constant name written by toJson.
            sourceField = RequestTableField.valueOf(sourceFieldName);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid sourceField: " + sourceFieldName, e);
        }

        // RegexColumn constructor will validate everything else
        return new RegexColumn(name, preferredWidth, sourceField, pattern, captureGroup);
    }

    /**
     * Converts a field value to a string representation.
     * 
     * @param value the field value (never null)
     * @return string representation
     */
    private String convertToString(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            // An empty array returns early and skips decoding.
            if (bytes.length == 0) {
                return "";
            }
            try {
                // Bytes that are not valid UTF-8 are replaced while decoding instead of raising an
                // error.
                return new String(bytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "";
            }
        } else {
            return value.toString();
        }
    }

    /**
     * Helper method to get a required string field from JSON.
     */
    private static String getRequiredString(JsonObject json, String fieldName) {
        if (!json.has(fieldName)) {
            throw new IllegalArgumentException("Missing required field: " + fieldName);
        }
        // A field that is present but holds JSON null still passes the has check.
        return json.get(fieldName).getAsString();
    }

    /**
     * Helper method to get a required integer field from JSON.
     */
    private static int getRequiredInt(JsonObject json, String fieldName) {
        if (!json.has(fieldName)) {
            throw new IllegalArgumentException("Missing required field: " + fieldName);
        }
        return json.get(fieldName).getAsInt();
    }


}
