package com.ixnolia.swing.requesttable.ui;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.columns.RequestTableColumnModel;
import com.ixnolia.swing.requesttable.columns.RequestTableColumnModelState;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor-style filter panel with search capabilities.
 *
 * <p>Provides: - Single-line text field - Check boxes for Case Sensitive and Regex - Immediate
 * filtering on text change (with debouncing via SwingUpdateManager) - Integration with
 * RequestTableModel filtering - Button to open the column management dialog
 */
public class RequestTableFilterPanel extends JPanel {
  private final RequestTableModel model;
  private final RequestTableColumnModel columnModel;
  private RequestTableColumnModelState columnModelState;

  private final JLabel filterLabel;
  private final JTextField filterField;
  private final JCheckBox caseSensitiveCheckbox;
  private final JCheckBox regexCheckbox;
  private final JButton manageColumnsButton;
  private final SwingUpdateManager filterUpdater;

  /**
   * Creates filter panel for a table model.
   *
   * @param model The table model to filter
   * @param columnModel The column model
   * @param columnModelState The column model state
   */
  public RequestTableFilterPanel(
      RequestTableModel model,
      RequestTableColumnModel columnModel,
      RequestTableColumnModelState columnModelState) {
    this.model = model;
    this.columnModel = columnModel;
    this.columnModelState = columnModelState;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

    // Create components
    filterLabel = new JLabel("Filter: ");
    filterField = new JTextField(20);
    caseSensitiveCheckbox = new JCheckBox("Case Sensitive");
    regexCheckbox = new JCheckBox("Regex");
    manageColumnsButton = new JButton("Manage Columns...");
    manageColumnsButton.setToolTipText("Show, hide, and manage table columns");

    // Debounced filter application
    filterUpdater = new SwingUpdateManager(250, 1000, this::applyFilter);

    // Listen for text changes
    filterField
        .getDocument()
        .addDocumentListener(
            new DocumentListener() {
              @Override
              public void insertUpdate(DocumentEvent e) {
                filterUpdater.update();
              }

              @Override
              public void removeUpdate(DocumentEvent e) {
                filterUpdater.update();
              }

              @Override
              public void changedUpdate(DocumentEvent e) {
                filterUpdater.update();
              }
            });

    // Listen for checkbox changes
    caseSensitiveCheckbox.addActionListener(e -> filterUpdater.update());
    regexCheckbox.addActionListener(e -> filterUpdater.update());
    manageColumnsButton.addActionListener(e -> showColumnManagementDialog());

    // Layout
    add(filterLabel);
    add(Box.createHorizontalStrut(5));
    add(filterField);
    add(Box.createHorizontalStrut(5));
    add(caseSensitiveCheckbox);
    add(Box.createHorizontalStrut(5));
    add(regexCheckbox);
    add(Box.createHorizontalGlue());
    add(Box.createHorizontalStrut(10));
    add(manageColumnsButton);
  }

  /** Applies current filter settings to the model. */
  private void applyFilter() {
    String text = filterField.getText();
    boolean caseSensitive = caseSensitiveCheckbox.isSelected();
    boolean regex = regexCheckbox.isSelected();
    model.setFilter(text, caseSensitive, regex);
  }

  /**
   * Sets the filter text programmatically.
   *
   * @param text Filter text
   */
  public void setFilterText(String text) {
    // The change reaches the model through the document listener and so is debounced, unlike
    // clear.
    filterField.setText(text);
  }

  /**
   * Gets the current filter text.
   *
   * @return Current filter text
   */
  public String getFilterText() {
    return filterField.getText();
  }

  /** Clears the filter. */
  public void clear() {
    // Each reset step also queues a debounced update, but applyFilter runs right away so the model
    // is unfiltered when clear returns.
    filterField.setText("");
    caseSensitiveCheckbox.setSelected(false);
    regexCheckbox.setSelected(false);
    applyFilter();
  }

  /**
   * Sets the column state that the column management dialog saves its changes to.
   *
   * @param columnModelState The column model state, or null
   */
  public void setColumnModelState(RequestTableColumnModelState columnModelState) {
    this.columnModelState = columnModelState;
  }

  /** Shows the column management dialog. */
  private void showColumnManagementDialog() {
    Window window = SwingUtilities.getWindowAncestor(this);
    // The dialog opens only when the panel sits inside a JFrame; under a JDialog or with no window
    // the button does nothing.
    if (window instanceof JFrame) {
      ColumnManagementDialog dialog =
          new ColumnManagementDialog(
              (JFrame) window, model, columnModel, columnModelState);
      dialog.setVisible(true);
    }
  }

  /** Disposes of the filter panel and stops any pending filter updates. */
  public void dispose() {
    // Stopping the debouncer keeps a pending filter run from reaching a disposed model.
    filterUpdater.dispose();
  }
}
