package com.ixnolia.swing.requesttable.filter;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Enum defining all filterable fields in a request table.
 * Each field belongs to a group (Request/Response) and has type information
 * to enable proper type checking during filter evaluation.
 *
 * <p><b>Field Categories:</b></p>
 * <ul>
 *   <li>Request fields: Data from the HTTP request</li>
 *   <li>Response fields: Data from the HTTP response</li>
 * </ul>
 */
public enum RequestTableField {
    // ========================================================================
    // Request Fields
    // ========================================================================

    /** Request ID/index */
    ID(FieldGroup.REQUEST, "Id", Integer.class,
       row -> row.getId()),

    /** Request URL */
    URL(FieldGroup.REQUEST, "Url", String.class,
        row -> row.getUrl()),

    /** HTTP method (GET, POST, etc.) */
    METHOD(FieldGroup.REQUEST, "Method", String.class,
           row -> row.getMethod()),

    /** Raw request bytes */
    REQUEST_BODY(FieldGroup.REQUEST, "Body", byte[].class,
                 row -> row.getRawRequest()),

    // ========================================================================
    // Response Fields
    // ========================================================================

    /** HTTP status code */
    STATUS(FieldGroup.RESPONSE, "Status", Integer.class,
           row -> row.getStatus()),

    /** Content-Type header value */
    CONTENT_TYPE(FieldGroup.RESPONSE, "ContentType", String.class,
                 row -> row.getContentType()),

    /** Content-Length header value */
    CONTENT_LENGTH(FieldGroup.RESPONSE, "ContentLength", Integer.class,
                   row -> row.getContentLength()),

    /** HTML title from response */
    TITLE(FieldGroup.RESPONSE, "Title", String.class,
          row -> row.getTitle()),

    /** Location header value (redirects) */
    LOCATION(FieldGroup.RESPONSE, "Location", String.class,
             row -> row.getLocation()),

    /** Server header value */
    SERVER(FieldGroup.RESPONSE, "Server", String.class,
           row -> row.getServer()),

    /** Response time */
    RESPONSE_TIME(FieldGroup.RESPONSE, "ResponseTime", Long.class,
                  row -> row.getResponseTime()),

    /** Raw response bytes */
    RESPONSE_BODY(FieldGroup.RESPONSE, "Body", byte[].class,
                  row -> row.getRawResponse());

    private final FieldGroup group;
    private final String label;
    private final Class<?> type;
    /**
     * The getter may return null, and primitive values from the row come back boxed, matching the
     * declared type.
     */
    private final Function<SimpleRequestRowObject, Object> getter;

    /**
     * Constructs a field with all required properties.
     *
     * @param group the field group (Request/Response)
     * @param label the field label (without group prefix)
     * @param type the field data type
     * @param getter the function to extract this field's value from a row
     */
    RequestTableField(FieldGroup group, String label, Class<?> type,
                      Function<SimpleRequestRowObject, Object> getter) {
        // Labels are unique only within a group, not across groups; REQUEST_BODY and RESPONSE_BODY
        // are both labelled "Body".
        this.group = group;
        this.label = label;
        this.type = type;
        this.getter = getter;
    }

    /**
     * Gets the field's group (Request or Response).
     *
     * @return the field group
     */
    public FieldGroup getGroup() {
        return group;
    }

    /**
     * Gets the field label (without group prefix).
     *
     * @return the field label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the field's data type.
     *
     * @return the field type class
     */
    public Class<?> getType() {
        return type;
    }

    /**
     * Extracts this field's value from a SimpleRequestRowObject.
     *
     * @param row the row to extract from
     * @return the field value (may be null)
     */
    public Object getValue(SimpleRequestRowObject row) {
        return getter.apply(row);
    }

    /**
     * Finds a RequestTableField by its group and label.
     *
     * @param group the field group
     * @param label the field label
     * @return the matching field, or null if not found
     */
    public static RequestTableField getByLabel(FieldGroup group, String label) {
        // A null group or label returns null rather than throwing, the same result as an unknown
        // label.
        if (group == null || label == null) {
            return null;
        }

        for (RequestTableField field : values()) {
            // Both the group and the label must match, which is how the two "Body" fields are told
            // apart; the label comparison ignores case.
            if (field.group == group && field.label.equalsIgnoreCase(label)) {
                return field;
            }
        }

        return null;
    }

    /**
     * Gets all fields in a specific group.
     *
     * @param group the field group
     * @return list of fields in that group
     */
    public static List<RequestTableField> getFieldsInGroup(FieldGroup group) {
        // Returns a new mutable list in declaration order; a group with no fields gives an empty
        // list, never null.
        List<RequestTableField> fields = new ArrayList<>();

        for (RequestTableField field : values()) {
            if (field.group == group) {
                fields.add(field);
            }
        }

        return fields;
    }

    /**
     * Gets a descriptive message about this field for error reporting.
     *
     * @return a human-readable description
     */
    public String getDescriptiveMessage() {
        // Example: RESPONSE_TIME gives "Response.ResponseTime (Long)", and REQUEST_BODY gives
        // "Request.Body (byte[])".
        return group.getPrimaryLabel() + "." + label + " (" + type.getSimpleName() + ")";
    }

    @Override
    public String toString() {
        // Uses the primary group label, so a field found through an alias such as "Resp" still
        // prints as "Response.Status".
        return group.getPrimaryLabel() + "." + label;
    }
}
