package com.ixnolia.swing.requesttable.filter;

/**
 * Groups for filter fields. Supports aliases for user convenience.
 */
public enum FieldGroup {
    /**
     * HTTP request-related fields (Id, Url, Method, etc.)
     */
    REQUEST("Request", "Req"),

    /**
     * HTTP response-related fields (Status, ContentType, etc.)
     */
    RESPONSE("Response", "Resp", "Res");

    private final String[] labels;

    FieldGroup(String... labels) {
        // The varargs array is kept as passed, so the first label given in each constant becomes
        // the primary label.
        this.labels = labels;
    }

    /**
     * Gets all possible labels/aliases for this group.
     *
     * @return the array of label names (first is primary)
     */
    public String[] getLabels() {
        // This returns the internal array itself, so a caller that writes into it changes lookups
        // for every later call.
        return labels;
    }

    /**
     * Gets the primary (first) label for this group.
     *
     * @return the primary label
     */
    public String getPrimaryLabel() {
        // Every constant declares at least one label, so index 0 always exists.
        return labels[0];
    }

    /**
     * Finds a FieldGroup by any of its labels (case-insensitive).
     *
     * @param label the label to search for
     * @return the matching FieldGroup, or null if not found
     */
    public static FieldGroup findByLabel(String label) {
        if (label == null) {
            return null;
        }

        for (FieldGroup group : values()) {
            for (String groupLabel : group.labels) {
                // Matching ignores case, so "req", "REQ" and "Request" all resolve to REQUEST.
                if (groupLabel.equalsIgnoreCase(label)) {
                    return group;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return getPrimaryLabel();
    }
}
