package com.ixnolia.swing.requesttable.columns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.column.DynamicTableColumn;
import com.ixnolia.swing.requesttable.columns.custom.BooleanColumn;
import com.ixnolia.swing.requesttable.columns.custom.RegexColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;
import com.ixnolia.swing.requesttable.ui.SwingUpdateManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

/**
 * State persistence for RequestTableColumnModel.
 *
 * This class is responsible for saving and restoring column state (visibility, widths)
 * and custom column configurations. It uses a pluggable storage mechanism (StateStorage)
 * to allow flexible persistence strategies like file system, preferences or in-memory.
 *
 * State saves are delayed by 1 second to batch rapid changes.
 */
public class RequestTableColumnModelState {
    /**
     * Debounce delay in milliseconds; saves requested within this window of each other collapse
     * into one write.
     */
    private static final int SAVE_DELAY = 1000;  // 1 second
    private static final String STATE_FILE_NAME = ".request-table-settings.json";

    /**
     * Storage interface for persisting column state.
     *
     * Implementations can store state in various ways:
     * - File system (FileBasedStorage)
     * - Preferences (PreferenceBasedStorage)
     * - Memory only (InMemoryStorage)
     */
    public interface StateStorage {
        /**
         * Save column state as JSON string.
         *
         * @param stateJson The JSON representation of column state
         * @throws IOException if storage fails
         */
        void save(String stateJson) throws IOException;

        /**
         * Load column state from storage.
         *
         * @return JSON string if state exists, null if no saved state
         * @throws IOException if storage fails
         */
        String load() throws IOException;
    }

    /**
     * File-based storage implementation.
     * Saves state to a JSON file on disk.
     */
    public static class FileBasedStorage implements StateStorage {
        private final File stateFile;

        /**
         * Create file-based storage.
         *
         * @param stateFile The file to save state to
         */
        public FileBasedStorage(File stateFile) {
            this.stateFile = Objects.requireNonNull(stateFile, "stateFile cannot be null");
        }

        @Override
        public void save(String stateJson) throws IOException {
            // getParentFile() is null for a bare file name, in which case the file goes in the
            // working directory and no directories are created.
            File parentDir = stateFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            // FileWriter truncates and rewrites the whole file, so a failure mid-write can leave a
            // partial JSON document that restoreState later reports as a parse error.
            try (FileWriter writer = new FileWriter(stateFile)) {
                writer.write(stateJson);
            }
        }

        @Override
        public String load() throws IOException {
            // A missing file means "no saved state", not an error, so first runs fall back to
            // defaults quietly.
            if (!stateFile.exists()) {
                return null;
            }
            try (FileReader reader = new FileReader(stateFile)) {
                // Read entire file
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[8192];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, read);
                }
                return sb.toString();
            }
        }
    }

    /**
     * Preference-based storage implementation.
     * Saves state through caller-supplied getter and setter functions.
     */
    public static class PreferenceBasedStorage implements StateStorage {
        private final String preferenceKey;
        private final Function<String, String> getter;
        private final BiConsumer<String, String> setter;

        /**
         * Create preference-based storage.
         *
         * @param preferenceKey Key to use for storing state in preferences
         * @param getter Function to load preference value (key -> value)
         * @param setter Function to save preference value (key, value -> void)
         */
        public PreferenceBasedStorage(
                String preferenceKey,
                Function<String, String> getter,
                BiConsumer<String, String> setter) {
            this.preferenceKey = Objects.requireNonNull(preferenceKey, "preferenceKey cannot be null");
            this.getter = Objects.requireNonNull(getter, "getter cannot be null");
            this.setter = Objects.requireNonNull(setter, "setter cannot be null");
        }

        @Override
        public void save(String stateJson) throws IOException {
            try {
                // Any runtime failure from the caller's setter is wrapped as IOException so
                // doSaveState handles every storage type the same way.
                setter.accept(preferenceKey, stateJson);
            } catch (Exception e) {
                throw new IOException("Failed to save to preferences: " + e.getMessage(), e);
            }
        }

        @Override
        public String load() throws IOException {
            try {
                // The getter may return null for an unset key; restoreState treats null and empty
                // as "no saved state".
                return getter.apply(preferenceKey);
            } catch (Exception e) {
                throw new IOException("Failed to load from preferences: " + e.getMessage(), e);
            }
        }
    }

    /**
     * In-memory storage implementation (no persistence).
     * Useful when state persistence is not desired.
     */
    public static class InMemoryStorage implements StateStorage {
        @Override
        public void save(String stateJson) throws IOException {
            // No-op: state is not persisted
        }

        @Override
        public String load() throws IOException {
            return null;  // No state available
        }
    }
    private final RequestTableColumnModel columnModel;
    private final RequestTableModel tableModel;  // For persisting custom columns
    private final SwingUpdateManager saveUpdateManager;
    private final StateStorage storage;
    private final Gson gson;

    /**
     * Set for the duration of restoreState so that column changes made while applying saved state
     * do not schedule a save of that half-restored state.
     */
    private boolean restoring = false;
    private boolean enabled = false;  // State saving disabled by default

    /**
     * Schedules a save on every change of the columns: added, removed, moved or resized.
     */
    private final TableColumnModelListener changeListener = new TableColumnModelListener() {
        @Override
        public void columnAdded(TableColumnModelEvent e) {
            saveState();
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
            saveState();
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
            saveState();
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            saveState();
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    };

    /**
     * Create state manager with file-based storage (legacy constructor).
     * Does not persist custom columns - use RequestTableModel constructor for full persistence.
     *
     * @param columnModel The column model to manage state for
     * @param stateDirectory The directory in which to save columns state
     * @deprecated Use {@link #RequestTableColumnModelState(RequestTableColumnModel, RequestTableModel, File)} for custom column persistence
     */
    @Deprecated
    public RequestTableColumnModelState(RequestTableColumnModel columnModel, File stateDirectory) {
        this(columnModel, null, stateDirectory);
    }

    /**
     * Create state manager with file-based storage.
     *
     * @param columnModel The column model to manage state for
     * @param tableModel The table model for custom column persistence (can be null to disable custom column persistence)
     * @param stateDirectory The directory in which to save columns state
     */
    public RequestTableColumnModelState(RequestTableColumnModel columnModel, RequestTableModel tableModel, File stateDirectory) {
        this(columnModel, tableModel, new FileBasedStorage(new File(stateDirectory, STATE_FILE_NAME)));
    }

    /**
     * Create state manager with custom storage implementation.
     *
     * @param columnModel The column model to manage state for
     * @param tableModel The table model for custom column persistence (can be null to disable custom column persistence)
     * @param storage The storage implementation
     */
    public RequestTableColumnModelState(RequestTableColumnModel columnModel, RequestTableModel tableModel, StateStorage storage) {
        this.columnModel = columnModel;
        this.tableModel = tableModel;
        this.storage = storage;
        this.gson = new GsonBuilder().setPrettyPrinting().create();

        // Debounced saving with max delay
        this.saveUpdateManager = new SwingUpdateManager(SAVE_DELAY, 30000, this::doSaveState);
        // The column model holds its listeners weakly; this object keeps the listener alive.
        columnModel.addColumnModelListener(changeListener);
    }

    /**
     * Enable or disable state persistence.
     *
     * @param enabled true to enable saving/restoring state
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            // Restoring on enable applies saved state before any save can overwrite it with the
            // current defaults.
            restoreState(true);  // Restore when enabling, saved custom columns included
        }
    }

    /**
     * Check if state persistence is enabled.
     *
     * @return true if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Trigger a state save after SAVE_DELAY.
     * Multiple rapid calls will be coalesced into a single save.
     * No-op if disabled or currently restoring.
     */
    public void saveState() {
        if (!restoring && enabled) {
            saveUpdateManager.updateLater();
        }
    }

    /**
     * Force an immediate save (bypasses debounce).
     * No-op if disabled.
     */
    public void forceSaveState() {
        if (enabled) {
            // The save runs before the pending timer is stopped, so a deferred save queued before
            // this call is dropped rather than repeating the write.
            doSaveState();
            saveUpdateManager.stop();  // Cancel any pending deferred save
        }
    }

    /**
     * Restore column state from storage, without adding back saved custom columns: after a column
     * is added, the saved state may still hold a custom column that was just removed.
     * No-op if disabled.
     */
    public void restoreState() {
        restoreState(false);
    }

    private void restoreState(boolean withCustomColumns) {
        // Adding a restored column runs the column model's restoration callback, which must not
        // restore again while this restore runs.
        if (!enabled || restoring) {
            return;  // Disabled or already restoring - skip restore
        }

        // The finally block clears this flag on every exit path, including the early return for
        // empty state and any exception.
        restoring = true;

        try {
            String json = storage.load();

            if (json == null || json.isEmpty()) {
                return;  // No saved state
            }

            // Parse JSON and restore column state
            try {
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                restoreFromJson(root, withCustomColumns);
            } catch (Exception e) {
                System.err.println("Error parsing column state: " + e.getMessage());
            }

        } catch (IOException e) {
            System.err.println("Error loading column state: " + e.getMessage());
            // Continue with defaults
        } finally {
            restoring = false;
        }
    }

    /**
     * Restore state immediately (synchronous).
     * No-op if disabled.
     */
    public void restoreStateNow() {
        restoreState(true);
    }

    /**
     * Cleanup resources.
     */
    public void dispose() {
        columnModel.removeColumnModelListener(changeListener);
        saveUpdateManager.dispose();
    }

    /**
     * Actually perform the state save operation with persistence.
     * Called by SwingUpdateManager after delay.
     */
    private void doSaveState() {
        if (!enabled) {
            return;  // Disabled - skip save
        }

        try {
            JsonObject root = saveToJson();
            String json = gson.toJson(root);
            storage.save(json);

        } catch (IOException e) {
            System.err.println("Error saving column state: " + e.getMessage());
        }
    }

    /**
     * Save column state to JSON object.
     *
     * Saves name, width and visibility for all columns, plus the
     * configurations of custom columns when a table model is available.
     */
    private JsonObject saveToJson() {
        JsonObject root = new JsonObject();
        // Written for format identification; restoreFromJson does not read it.
        root.addProperty("version", 1);

        JsonArray columnsArray = new JsonArray();

        // Save state for all columns (native and custom)
        List<TableColumn> allColumns = columnModel.getAllColumns();
        for (TableColumn column : allColumns) {
            JsonObject columnObj = new JsonObject();

            String columnName = getColumnName(column);
            int width = column.getWidth();
            boolean visible = columnModel.isVisible(column);

            columnObj.addProperty("name", columnName);
            columnObj.addProperty("width", width);
            columnObj.addProperty("visible", visible);

            columnsArray.add(columnObj);
        }

        root.add("columns", columnsArray);

        // Save custom columns configurations if tableModel is provided
        if (tableModel != null) {
            JsonArray customColumnsArray = new JsonArray();
            int columnCount = tableModel.getColumnCount();

            for (int i = 0; i < columnCount; i++) {
                if (tableModel.isDefaultColumn(i)) {
                    continue;
                }
                DynamicTableColumn<SimpleRequestRowObject, ?> column = tableModel.getColumn(i);

                // Serialize custom column using type-specific logic
                try {
                    if (column instanceof RegexColumn) {
                        customColumnsArray.add(((RegexColumn) column).toJson());
                    } else if (column instanceof BooleanColumn) {
                        customColumnsArray.add(((BooleanColumn) column).toJson());
                    }
                } catch (Exception e) {
                    System.err.println("Failed to serialize custom column '" +
                                     column.getColumnName() + "': " + e.getMessage());
                }
            }

            // The key is written only when at least one custom column serialized, keeping files
            // without custom columns free of an empty array.
            if (customColumnsArray.size() > 0) {
                root.add("customColumns", customColumnsArray);
            }
        }

        return root;
    }

    /**
     * Restore column state from JSON object.
     *
     * Custom columns, when asked for, are restored first, so that the saved columns can be matched
     * with them.
     * Columns are matched by name, so any order is handled.
     * If the column count differs or a column is not found, restoring stops
     * and the remaining columns keep their defaults.
     */
    private void restoreFromJson(JsonObject root, boolean withCustomColumns) {
        // Restore custom columns if present
        if (withCustomColumns && root.has("customColumns")) {
            JsonArray customColumnsArray = root.getAsJsonArray("customColumns");
            restoreCustomColumns(customColumnsArray);
        }

        if (!root.has("columns")) {
            return;
        }

        JsonArray columnsArray = root.getAsJsonArray("columns");
        List<TableColumn> allColumns = columnModel.getAllColumns();

        // Check if saved column count matches current column count
        // If mismatch → discard saved state entirely (use defaults)
        if (columnsArray.size() != allColumns.size()) {
            System.err.println("Column count mismatch - using defaults");
            return;
        }

        // Restore column states for ALL columns (native + custom)
        // Match by name (works regardless of order)
        for (int i = 0; i < columnsArray.size(); i++) {
            JsonObject columnObj = columnsArray.get(i).getAsJsonObject();

            // A missing "name", "width" or "visible" field throws, and restoreState reports it as
            // a parse error.
            String savedName = columnObj.get("name").getAsString();
            int savedWidth = columnObj.get("width").getAsInt();
            boolean savedVisible = columnObj.get("visible").getAsBoolean();

            // Find column by name (simple match)
            TableColumn column = findColumnByName(savedName, allColumns);

            if (column == null) {
                // Column not found → abort, use defaults
                System.err.println("Column not found: " + savedName + " - using defaults");
                return;
            }

            // Restore width and visibility
            column.setWidth(savedWidth);
            column.setPreferredWidth(savedWidth);
            columnModel.setVisible(column, savedVisible);
        }
    }

    /**
     * Restore custom columns from JSON array.
     * Does nothing (besides reporting) if no RequestTableModel was provided in constructor.
     *
     * Uses polymorphic from-JSON patterns to deserialize columns by type.
     * New column types only need to be added to the switch statement below.
     *
     * @param customColumnsArray JSON array of custom column configurations
     */
    private void restoreCustomColumns(JsonArray customColumnsArray) {
        if (tableModel == null) {
            // No tableModel provided - can't restore custom columns
            if (customColumnsArray.size() > 0) {
                System.err.println("Cannot restore custom columns: tableModel not provided");
            }
            return;
        }

        // Each entry is handled on its own; a bad entry is reported and skipped without affecting
        // the others.
        for (JsonElement elem : customColumnsArray) {
            try {
                JsonObject colJson = elem.getAsJsonObject();

                // Check type field
                if (!colJson.has("type")) {
                    System.err.println("Skipping custom column: missing 'type' field");
                    continue;
                }

                String type = colJson.get("type").getAsString();
                DynamicTableColumn<SimpleRequestRowObject, ?> column = null;

                // Type-specific deserialization
                // To add new column types: just add a case here
                switch (type) {
                    case "regex":
                        column = RegexColumn.fromJson(colJson);
                        break;

                    case "boolean":
                        column = BooleanColumn.fromJson(colJson);
                        break;

                    default:
                        System.err.println("Skipping custom column: unknown type '" + type + "'");
                        // continue skips the add below for unknown types, so column stays null
                        // only if fromJson returns null.
                        continue;
                }

                // Add column to both models, unless a column equal to it (same type and name) is
                // already there, as when the state is restored again
                if (column != null && tableModel.getColumnIndex(column) < 0) {
                    tableModel.addCustomColumn(column);
                    columnModel.addModelColumn(tableModel.getColumnIndex(column));
                }

            } catch (IllegalArgumentException e) {
                // Invalid configuration
                System.err.println("Skipping invalid custom column: " + e.getMessage());
            } catch (Exception e) {
                System.err.println("Failed to load custom column: " + e.getMessage());
            }
        }
    }

    /**
     * Get column name for persistence.
     *
     * Uses the column identifier, falling back to the header value.
     */
    private String getColumnName(TableColumn column) {
        Object identifier = column.getIdentifier();
        // Columns without an identifier are keyed by header text; a null header value here throws
        // NullPointerException.
        return identifier != null ? identifier.toString() : column.getHeaderValue().toString();
    }

    /**
     * Find column by name (simple match, no type checking).
     *
     * Matches using getColumnName().
     */
    private TableColumn findColumnByName(String name, List<TableColumn> columns) {
        for (TableColumn column : columns) {
            // The first match wins, so two columns with the same name both receive the state of
            // whichever saved entry refers to them last.
            if (name.equals(getColumnName(column))) {
                return column;
            }
        }
        return null;
    }
}
