package com.ixnolia.swing.requesttable.ui;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.action.RequestTableAction;
import com.ixnolia.swing.requesttable.action.RequestTableActionContext;
import com.ixnolia.swing.requesttable.action.RequestTableBuiltInActions;
import com.ixnolia.swing.requesttable.column.TableColumnDescriptor;
import com.ixnolia.swing.requesttable.columns.RequestTableColumnModel;
import com.ixnolia.swing.requesttable.columns.RequestTableColumnModelState;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Complete request table component combining all subcomponents. Provides a drop-in solution for
 * HTTP request tables with filtering, sorting, column management, and context menu support.
 *
 * <p>Components included: - Table - Filter panel (search, case sensitivity, regex) - Column
 * management dialog - Context menu support with extensible actions - Keyboard shortcuts (Ctrl+C,
 * Ctrl+Shift+C, Delete, Backspace, Ctrl+A)
 *
 * @param <R> RowObject type extending SimpleRequestRowObject
 */
public class RequestTable<R extends SimpleRequestRowObject> extends JPanel {
  private RequestTableModel<R> model;
  private RequestTableColumnModel columnModel;
  private RequestTableColumnModelState columnModelState;
  private JTable table;
  private JScrollPane scrollPane;
  private RequestTableFilterPanel filterPanel;
  private RequestTableContextMenuManager<R> contextMenuManager;
  private RowObjectSelectionManager<R> selectionManager;
  private volatile boolean disposed = false;

  /** Creates table with the default model columns. */
  public RequestTable() {
    this(new RequestTableModel<>());
  }

  /**
   * Creates table with custom columns.
   *
   * @param columnDescriptor Column descriptor
   */
  public RequestTable(TableColumnDescriptor<R> columnDescriptor) {
    this(new RequestTableModel<>(columnDescriptor));
  }

  /**
   * Creates table with custom model.
   *
   * @param model Table model
   */
  private RequestTable(RequestTableModel<R> model) {
    super(new BorderLayout());
    this.model = model;

    // Create column model
    this.columnModel = new RequestTableColumnModel(model);

    // Create table
    this.table = new JTable(model, columnModel);

    // Set up state restoration callback before creating state
    columnModel.setStateRestorationCallback(() -> {
      // Restoration runs only when a storage has been set and enabled; until the component is
      // first shown this callback does nothing.
      if (columnModelState != null && columnModelState.isEnabled()) {
        columnModelState.restoreState();
      }
    });

    // Initialize selection manager
    this.selectionManager = new RowObjectSelectionManager<>(table, model);

    // Create context menu manager
    this.contextMenuManager = new RequestTableContextMenuManager<>();

    // Add click handler for column headers (sorting)
    table.getTableHeader()
        .addMouseListener(
            new MouseAdapter() {
              @Override
              public void mouseClicked(MouseEvent e) {
                // e.getPoint() is already in JTableHeader coordinates
                int viewColumn = table.columnAtPoint(e.getPoint());
                // Every column, including the first one, can be sorted.
                if (viewColumn >= 0) {
                  handleHeaderClick(viewColumn);
                }
              }
            });

    // Add mouse listener for context menus
    table.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent e) {
            handlePopup(e);
          }

          @Override
          public void mouseReleased(MouseEvent e) {
            handlePopup(e);
          }
        });

    // Add keyboard shortcuts
    registerKeyboardBindings();

    // Create scroll pane
    scrollPane = new JScrollPane(table);

    // No column state until a storage is set
    this.columnModelState = null;

    // Create filter panel
    this.filterPanel = new RequestTableFilterPanel(model, columnModel, columnModelState);

    // Enable column state once the component is shown
    HierarchyListener hierarchyListener =
        e -> {
          // Enabling is deferred to the first time the panel becomes visible, so restored column
          // state is applied to a table that is actually on screen.
          if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            if (isShowing()) {
              // Component showing - enable column state if not yet enabled
              if (columnModelState != null && !columnModelState.isEnabled()) {
                columnModelState.setEnabled(true);
              }
            }
          }
        };
    addHierarchyListener(hierarchyListener);

    // Layout
    add(scrollPane, BorderLayout.CENTER);
    add(filterPanel, BorderLayout.SOUTH);
  }

  /** Handles column header click for sorting. */
  private void handleHeaderClick(int viewColumnIndex) {
    // Get the model column index from the view column
    TableColumn tableColumn = table.getColumnModel().getColumn(viewColumnIndex);
    // Sorting is keyed by model index, so a column that was moved still toggles its own sort and
    // not whatever column sits at that view position.
    int modelColumnIndex = tableColumn.getModelIndex();

    // Determine sort direction based on the Model Index
    int currentSortColumn = model.getPrimarySortColumnIndex();

    boolean ascending;
    // The first click on a new column always sorts ascending, and each further click on the same
    // column flips the direction.
    if (modelColumnIndex == currentSortColumn) {
      // Same column - toggle sort direction
      ascending = !model.isSortAscending();
    } else {
      // Different column - use default direction (ascending)
      ascending = true;
    }

    // Apply sort using Model Index
    model.setSort(modelColumnIndex, ascending);

    // Repaint the table header
    JTableHeader header = table.getTableHeader();
    if (header != null) {
      // Painting immediately updates the sort indicator without waiting for the next repaint
      // cycle.
      header.paintImmediately(header.getBounds());
    }
  }

  /** Registers keyboard bindings for table actions. */
  private void registerKeyboardBindings() {
    // These bindings fire only while the table itself has focus, not when focus is in the filter
    // field.
    InputMap im = table.getInputMap(JComponent.WHEN_FOCUSED);
    ActionMap am = table.getActionMap();

    // Ctrl+C - Copy
    Action copyAction =
        new AbstractAction() {
          @Override
          public void actionPerformed(ActionEvent e) {
            List<R> selected = getSelectedRequests();
            if (!selected.isEmpty()) {
              RequestTableActionContext<R> context = createKeyboardActionContext();
              RequestTableBuiltInActions.<R>getCopyAction().actionPerformed(context);
            }
          }
        };
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "copy");
    am.put("copy", copyAction);

    // Ctrl+Shift+C - Copy Cells (values only)
    Action copyCellsAction =
        new AbstractAction() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Ctrl+Shift+C copies the cell under the mouse, so it does nothing when the pointer is
            // outside the table even if rows are selected.
            Point mousePos = table.getMousePosition();
            if (mousePos != null && !getSelectedRequests().isEmpty()) {
              // Get the column at mouse position
              int column = table.columnAtPoint(mousePos);
              if (column >= 0) {
                RequestTableActionContext<R> context =
                    new RequestTableActionContext<>(
                        getSelectedRequests(), mousePos, column, RequestTable.this, table);
                RequestTableBuiltInActions.<R>getCopyCellAction().actionPerformed(context);
              }
            }
          }
        };
    im.put(
        KeyStroke.getKeyStroke(
            KeyEvent.VK_C,
            InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
        "copyCells");
    am.put("copyCells", copyCellsAction);

    // Delete / Backspace - Delete selected
    Action deleteAction =
        new AbstractAction() {
          @Override
          public void actionPerformed(ActionEvent e) {
            List<R> selected = getSelectedRequests();
            if (!selected.isEmpty()) {
              RequestTableActionContext<R> context = createKeyboardActionContext();
              RequestTableBuiltInActions.<R>getDeleteAction().actionPerformed(context);
            }
          }
        };
    // Delete and Backspace share one action key, so rebinding "delete" in the action map changes
    // both.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete");
    am.put("delete", deleteAction);

    // Ctrl+A - Select All
    Action selectAllAction =
        new AbstractAction() {
          @Override
          public void actionPerformed(ActionEvent e) {
            RequestTableActionContext<R> context = createKeyboardActionContext();
            RequestTableBuiltInActions.<R>getSelectAllAction().actionPerformed(context);
          }
        };
    im.put(
        KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK),
        "selectAll");
    am.put("selectAll", selectAllAction);
  }

  /** Creates context for keyboard actions. */
  private RequestTableActionContext<R> createKeyboardActionContext() {
    // A null point and column -1 tell actions that no cell was clicked; column-specific actions
    // must handle that.
    return new RequestTableActionContext<>(
        getSelectedRequests(), null, -1, this, table // No column for keyboard actions
        );
  }

  /** Handles popup menu display. */
  private void handlePopup(MouseEvent e) {
    // The trigger is checked on both press and release because platforms differ on which event
    // opens a popup.
    if (e.isPopupTrigger()) {
      // Select row under cursor if not already selected
      int row = table.rowAtPoint(e.getPoint());
      // Right-clicking inside an existing multi-row selection keeps it, so the menu acts on all
      // selected rows; clicking elsewhere selects just that row.
      if (row >= 0 && !table.isRowSelected(row)) {
        table.setRowSelectionInterval(row, row);
      }

      // Get clicked column for column-specific actions
      int clickedColumn = table.columnAtPoint(e.getPoint());

      // Create context with column information
      RequestTableActionContext<R> context =
          new RequestTableActionContext<>(
              getSelectedRequests(), e.getPoint(), clickedColumn, this, table);

      // Build and show menu
      JPopupMenu menu = contextMenuManager.buildMenu(context);
      // No menu is shown when every action reports itself disabled for this context.
      if (menu.getComponentCount() > 0) {
        menu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * Adds request to table.
   *
   * @param row RowObject to add
   */
  public void addRequest(R row) {
    model.addRequest(row);
  }

  /**
   * Removes request from table.
   *
   * @param row RowObject to remove
   */
  public void removeRequest(R row) {
    model.removeRequest(row);
  }

  /**
   * Updates existing request.
   *
   * @param row RowObject to update
   */
  public void updateRequest(R row) {
    model.updateRequest(row);
  }

  /**
   * Removes rows matching predicate.
   *
   * @param predicate Condition for removal
   */
  public void removeConditional(Predicate<R> predicate) {
    model.removeConditional(predicate);
  }

  /** Clears all requests. */
  public void clear() {
    model.clearData();
  }

  /**
   * Sets filter text in the filter field.
   *
   * @param text Filter text
   */
  public void setFilterText(String text) {
    filterPanel.setFilterText(text);
  }

  /** Clears the filter. */
  public void clearFilter() {
    filterPanel.clear();
  }

  /**
   * Gets all selected requests.
   *
   * @return List of selected RowObjects
   */
  public List<R> getSelectedRequests() {
    int[] selectedRows = table.getSelectedRows();
    List<R> selected = new ArrayList<>();

    // Each selected view row is resolved through the model; rows it returns null for are dropped,
    // so the list can be shorter than the selection.
    for (int viewRow : selectedRows) {
      R row = model.getRequest(table.convertRowIndexToModel(viewRow));
      if (row != null) {
        selected.add(row);
      }
    }

    return selected;
  }

  /**
   * Gets the first selected request or null if none.
   *
   * @return Selected RowObject or null
   */
  public R getSelectedRequest() {
    int viewRow = table.getSelectedRow();
    if (viewRow < 0) {
      return null;
    }
    // The lowest selected view row is used, which is the first row on screen rather than the first
    // one selected.
    return model.getRequest(table.convertRowIndexToModel(viewRow));
  }

  /** Clears selection in the table, so that no later model change brings it back. */
  public void clearSelection() {
    selectionManager.clearSelectionAndState();
  }

  /**
   * Sets the selected request in the table by identity.
   *
   * @param request The request to select
   */
  public void setSelectedRequest(R request) {
    if (selectionManager != null) {
      selectionManager.setSelectedObject(request);
    }
  }

  /**
   * Sets selected requests in the table by identity.
   *
   * @param requests The requests to select
   */
  public void setSelectedRequests(List<R> requests) {
    if (selectionManager != null) {
      selectionManager.setSelectedObjects(requests);
    }
  }

  /**
   * Checks if table is busy.
   *
   * @return true if busy
   */
  public boolean isBusy() {
    return model.isBusy();
  }

  /**
   * Adds custom context menu action.
   *
   * @param action The action to add
   */
  public void addContextMenuAction(RequestTableAction<R> action) {
    contextMenuManager.addAction(action);
  }

  /**
   * Removes context menu action.
   *
   * @param action The action to remove
   */
  public void removeContextMenuAction(RequestTableAction<R> action) {
    contextMenuManager.removeAction(action);
  }

  /**
   * Gets context menu manager for advanced configuration.
   *
   * @return The context menu manager
   */
  public RequestTableContextMenuManager<R> getContextMenuManager() {
    return contextMenuManager;
  }

  /**
   * Gets a built-in action by name for customization.
   *
   * @param name Action name (Copy, CopyCells / Copy Cells, Delete, SelectAll, ClearAll)
   * @return The built-in action, or null if the name is null or unknown
   */
  public static <R extends SimpleRequestRowObject> RequestTableAction<R> getBuiltInAction(
      String name) {
    // Names are matched exactly and case-sensitively; "CopyCells" and "Copy Cells" map to the same
    // action.
    if (name == null) {
      return null;
    }

    RequestTableAction<R> action;
    switch (name) {
      case "Copy":
        action = RequestTableBuiltInActions.getCopyAction();
        break;
      case "CopyCells":
      case "Copy Cells":
        action = RequestTableBuiltInActions.getCopyCellAction();
        break;
      case "Delete":
        action = RequestTableBuiltInActions.getDeleteAction();
        break;
      case "SelectAll":
        action = RequestTableBuiltInActions.getSelectAllAction();
        break;
      case "ClearAll":
        action = RequestTableBuiltInActions.getClearAllAction();
        break;
      default:
        action = null;
    }

    return action;
  }

  /** Disposes of the table and its model. Should be called when the table is no longer needed. */
  public void dispose() {
    // Repeated calls are ignored, and the volatile flag makes the check visible across threads.
    if (disposed) return;
    disposed = true;

    // Dispose model
    if (model != null) {
      model.dispose();
    }

    if (columnModel != null) {
      columnModel.dispose();
    }

    if (columnModelState != null) {
      columnModelState.dispose();
    }

    if (filterPanel != null) {
      filterPanel.dispose();
    }

    if (contextMenuManager != null) {
      contextMenuManager.dispose();
    }

    if (selectionManager != null) {
      selectionManager.dispose();
    }
  }

  // Getters

  /** Gets the JTable component (for advanced customization). */
  public JTable getTable() {
    return table;
  }

  /** Gets the table model. */
  public RequestTableModel<R> getModel() {
    return model;
  }

  /** Gets the column model. */
  public RequestTableColumnModel getColumnModel() {
    return columnModel;
  }

  /** Gets the filter panel. */
  public RequestTableFilterPanel getFilterPanel() {
    return filterPanel;
  }

  /**
   * Sets the column state storage provider. This enables saving and restoring of the column
   * state. Replaces and disposes any previously set state.
   *
   * @param storage Implementation of StateStorage to handle persistence
   */
  public void setColumnStateStorage(RequestTableColumnModelState.StateStorage storage) {
    // The old state is disposed before being replaced so that two state objects never listen to
    // the same column model.
    if (columnModelState != null) {
      columnModelState.dispose();
    }
    columnModelState = new RequestTableColumnModelState(columnModel, model, storage);
    filterPanel.setColumnModelState(columnModelState);

    // If component is already showing, enable immediately
    if (isShowing()) {
      // When the panel is not yet showing, the hierarchy listener enables the state on first
      // display.
      columnModelState.setEnabled(true);
    }
  }

  /**
   * Enables automatic column state persistence to a file. Provides a convenient local storage
   * implementation for desktop applications.
   *
   * @param settingsDir Directory to store settings (e.g. .my-app-settings)
   */
  public void enableColumnStatePersistence(File settingsDir) {
    // The settings file is always named ".request-table-settings.json" inside the given directory.
    setColumnStateStorage(new RequestTableColumnModelState.FileBasedStorage(new File(settingsDir, ".request-table-settings.json")));
  }

  /**
   * Enables automatic column state persistence using callback functions. Ideal for integration with
   * existing application preferences or registries.
   *
   * @param prefsPrefix Key prefix for preferences (e.g. "my-plugin.request-table")
   * @param getter Function to retrieve a string value from storage
   * @param setter Action to store a string value into storage
   */
  public void enableColumnStatePersistence(
      String prefsPrefix,
      Function<String, String> getter,
      BiConsumer<String, String> setter) {
    setColumnStateStorage(
        new RequestTableColumnModelState.PreferenceBasedStorage(prefsPrefix, getter, setter));
  }

  /**
   * Gets the column model state manager.
   *
   * @return Column model state or null if no storage has been set
   */
  public RequestTableColumnModelState getColumnModelState() {
    return columnModelState;
  }
}
