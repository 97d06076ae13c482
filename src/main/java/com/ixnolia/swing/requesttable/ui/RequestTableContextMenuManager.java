package com.ixnolia.swing.requesttable.ui;

import com.ixnolia.swing.requesttable.action.RequestTableAction;
import com.ixnolia.swing.requesttable.action.RequestTableActionContext;
import com.ixnolia.swing.requesttable.action.RequestTableBuiltInActions;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Context menu manager with extensible action system.
 *
 * <p>Uses JPopupMenu with JMenuItem - KeyStroke accelerators displayed in menu items - Dynamic
 * menu configuration - Conditional menu items via isEnabled()
 *
 * @param <R> RowObject type
 */
public class RequestTableContextMenuManager<R extends SimpleRequestRowObject> {
  private final List<RequestTableAction<R>> actions;

  public RequestTableContextMenuManager() {
    this.actions = new ArrayList<>();

    // Register built-in actions
    actions.add(RequestTableBuiltInActions.getCopyAction());
    actions.add(RequestTableBuiltInActions.getCopyCellAction());
    actions.add(RequestTableBuiltInActions.getDeleteAction());
    actions.add(RequestTableBuiltInActions.getSelectAllAction());
    actions.add(RequestTableBuiltInActions.getClearAllAction());
  }

  /**
   * Adds a custom action to the context menu.
   *
   * @param action The action to add
   */
  public void addAction(RequestTableAction<R> action) {
    // Null is rejected here because buildMenu calls methods on every registered action.
    if (action == null) {
      throw new IllegalArgumentException("Action cannot be null");
    }
    actions.add(action);
  }

  /**
   * Removes an action from the context menu.
   *
   * @param action The action to remove
   * @return true if action was removed
   */
  public boolean removeAction(RequestTableAction<R> action) {
    // Removal uses equals, which drops only the first matching entry; an action added twice stays
    // once.
    return actions.remove(action);
  }

  /** Removes all custom actions (keeps built-in actions). */
  public void clearCustomActions() {
    // Built-ins are recognised by identity against the shared instances, so a separately built
    // copy of a built-in counts as custom and is removed.
    actions.removeIf(
        action ->
            action != RequestTableBuiltInActions.getCopyAction()
                && action != RequestTableBuiltInActions.getCopyCellAction()
                && action != RequestTableBuiltInActions.getDeleteAction()
                && action != RequestTableBuiltInActions.getSelectAllAction()
                && action != RequestTableBuiltInActions.getClearAllAction());
  }

  /**
   * Builds popup menu based on current selections.
   *
   * @param context Action context with current selections
   * @return JPopupMenu with applicable actions
   */
  public JPopupMenu buildMenu(RequestTableActionContext<R> context) {
    if (context == null) {
      throw new IllegalArgumentException("Context cannot be null");
    }

    JPopupMenu menu = new JPopupMenu();

    // Filter actions by isEnabled condition
    List<RequestTableAction<R>> enabledActions =
        actions.stream().filter(action -> action.isEnabled(context)).collect(Collectors.toList());

    if (enabledActions.isEmpty()) {
      return menu; // Empty menu
    }

    // Group actions by menu group
    Map<String, List<RequestTableAction<R>>> groupedActions =
        enabledActions.stream()
            .collect(
                Collectors.groupingBy(
                    RequestTableAction::getMenuGroup,
                    LinkedHashMap::new, // Preserve order
                    Collectors.toList()));

    // Sort groups by name (alphabetically)
    List<String> sortedGroups = groupedActions.keySet().stream().sorted().collect(Collectors.toList());

    // Build menu with separators between groups
    boolean firstGroup = true;
    // Groups appear in alphabetical order of their names, whatever the registration order; a
    // separator goes between groups but never before the first.
    for (String group : sortedGroups) {
      if (!firstGroup) {
        menu.addSeparator();
      }
      firstGroup = false;

      // Get actions for this group
      List<RequestTableAction<R>> groupActions = groupedActions.get(group);

      // Sort actions within group by menu order
      groupActions.sort(Comparator.comparingInt(RequestTableAction::getMenuOrder));

      // Create menu items
      for (RequestTableAction<R> action : groupActions) {
        JMenuItem item = createMenuItem(action, context);
        menu.add(item);
      }
    }

    return menu;
  }

  /**
   * Creates a JMenuItem for an action.
   *
   * @param action The action
   * @param context The action context
   * @return Configured JMenuItem
   */
  private JMenuItem createMenuItem(RequestTableAction<R> action, RequestTableActionContext<R> context) {
    JMenuItem item = new JMenuItem(action.getName());

    // Set icon if provided
    if (action.getIcon() != null) {
      item.setIcon(action.getIcon());
    }

    // Set accelerator if provided - Swing automatically displays it in the menu
    KeyStroke accelerator = action.getAccelerator();
    if (accelerator != null) {
      // The accelerator is only displayed here; the key bindings themselves are registered by the
      // table.
      item.setAccelerator(accelerator);
    }

    // Add action listener
    item.addActionListener(e -> action.actionPerformed(context));

    return item;
  }

  /**
   * Gets list of registered actions.
   *
   * @return Copy of the list of actions
   */
  public List<RequestTableAction<R>> getActions() {
    return new ArrayList<>(actions);
  }

  /** Disposes of the context menu manager and clears all actions. */
  public void dispose() {
    // This also removes the built-in actions, leaving the manager empty.
    actions.clear();
  }
}
