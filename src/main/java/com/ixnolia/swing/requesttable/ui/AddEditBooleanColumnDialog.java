/*
 * A modal dialog collects a column name, a boolean filter expression and a preferred width. On OK
 * it checks these in turn and builds a BooleanColumn, which the caller reads through getColumn
 * once the dialog is disposed. The constructor builds the widgets, lays them out, sizes and
 * centres the dialog, and in edit mode then fills the fields from the given column. Any failed
 * check shows an error box, focuses the offending field and returns, so the dialog stays open.
 * result is set only when every check passes and the column constructor succeeds, and Cancel
 * resets it to null.
 */
package com.ixnolia.swing.requesttable.ui;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.columns.custom.BooleanColumn;
import com.ixnolia.swing.requesttable.filter.FilterExpression;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Dialog for adding or editing a boolean expression column.
 */
public class AddEditBooleanColumnDialog extends JDialog {

    /**
     * Read only to list existing column names for the duplicate-name check.
     */
    private final RequestTableModel model;
    /**
     * Null means add mode; when set it picks the title, seeds the fields and exempts its own name
     * from the duplicate check.
     */
    private final BooleanColumn existingColumn;

    private JTextField nameField;
    private JTextArea expressionArea;
    private JSpinner widthSpinner;
    private BooleanColumn result;

    public AddEditBooleanColumnDialog(JFrame parent, RequestTableModel model) {
        this(parent, model, null);
    }

    public AddEditBooleanColumnDialog(JFrame parent, RequestTableModel model, BooleanColumn existingColumn) {
        // The final true makes the dialog modal.
        super(parent, existingColumn == null ? "Add Boolean Column" : "Edit Boolean Column", true);
        this.model = model;
        this.existingColumn = existingColumn;

        // initComponents must run first because layoutComponents places the fields it creates, and
        // setupDialog packs only after the content pane exists; loadExistingColumn comes last
        // because it writes into those fields.
        initComponents();
        layoutComponents();
        setupDialog();

        if (existingColumn != null) {
            loadExistingColumn();
        }
    }

    /**
     * Gets the resulting column, or null if cancelled.
     */
    public BooleanColumn getColumn() {
        return result;
    }

    private void initComponents() {
        // Column name
        nameField = new JTextField(20);

        // Expression
        expressionArea = new JTextArea(5, 40);
        expressionArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        expressionArea.setLineWrap(true);
        // Wrapping at any character rather than at word breaks lets long expressions without
        // spaces, such as regex literals, still wrap.
        expressionArea.setWrapStyleWord(false);

        // Width
        SpinnerNumberModel widthModel = new SpinnerNumberModel(80, 50, 200, 5);
       
        // The spinner starts at 80 pixels and steps by 5 between 50 and 200.
        widthSpinner = new JSpinner(widthModel);
    }

    private void layoutComponents() {
        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // One constraints object is reused for every cell, so each row must reset any field an
        // earlier row changed, or the old value carries over.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);

        int row = 0;

        // Column name
        gbc.gridx = 0; gbc.gridy = row; gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        contentPanel.add(new JLabel("Column Name:"), gbc);
        gbc.gridx = 1; gbc.gridwidth = 2; gbc.weightx = 1.0;
        contentPanel.add(nameField, gbc);

        // Expression label
        row++;
        // gridwidth 3 spans all three columns, and weightx goes back to 0 because the name field
        // set it to 1.0.
        gbc.gridx = 0; gbc.gridy = row; gbc.gridwidth = 3; gbc.weightx = 0;
        contentPanel.add(new JLabel("Boolean Expression:"), gbc);

        // Expression area
        row++;
        // fill BOTH with weighty 0.4 lets the expression box grow in height when the dialog is
        // resized; gridx 0 and gridwidth 3 carry over from the label row.
        gbc.gridy = row; gbc.fill = GridBagConstraints.BOTH; gbc.weighty = 0.4;
        JScrollPane scrollPane = new JScrollPane(expressionArea);
        scrollPane.setPreferredSize(new Dimension(500, 100));
        contentPanel.add(scrollPane, gbc);

        // Example
        row++;
        // Resetting weighty and fill keeps the example text at its natural height so the
        // expression box takes the extra space.
        gbc.gridy = row; gbc.weighty = 0; gbc.fill = GridBagConstraints.HORIZONTAL;
        JTextArea exampleLabel = createExampleLabel();
        contentPanel.add(exampleLabel, gbc);

        // Width
        row++;
        gbc.gridy = row; gbc.gridwidth = 1; gbc.gridx = 0; gbc.weightx = 0;
        contentPanel.add(new JLabel("Preferred Width:"), gbc);
        gbc.gridx = 1; gbc.gridwidth = 1;
        JPanel widthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        widthPanel.add(widthSpinner);
        widthPanel.add(new JLabel(" pixels"));
        contentPanel.add(widthPanel, gbc);

        // Buttons
        row++;
        // fill NONE keeps the buttons at natural size; gridx 1 and gridwidth 1 carry over from the
        // width row, so the button panel sits in the middle column, with 10 pixels of extra space
        // above.
        gbc.gridy = row; gbc.weighty = 0; gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10, 5, 5, 5);
        JPanel buttonPanel = createButtonPanel();
        contentPanel.add(buttonPanel, gbc);

        setContentPane(contentPanel);
    }

    /**
     * A text area is used because JLabel does not break on \n; making it non-editable,
     * non-focusable and transparent lets it read as a label and be skipped by Tab.
     */
    private JTextArea createExampleLabel() {
        String examples = "Available Fields:\n" +
                "  Request: Id, Url, Method, Body\n" +
                "  Response: Status, ContentType, ContentLength, Title, Location, Server, ResponseTime, Body\n\n" +
                "Example Expressions:\n" +
                "  Request.Method == 'POST'\n" +
                "  Response.Status >= 400\n" +
                "  Response.ContentType CONTAINS 'json'\n" +
                "  Response.Status >= 200 AND Response.Status < 300\n" +
                "  Request.Url MATCHES \".*/api/.*\"\n" +
                "  Response.Status IN [200, 301, 302]";

        JTextArea textArea = new JTextArea(examples);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setOpaque(false);
        textArea.setFont(textArea.getFont().deriveFont(Font.PLAIN, 11f));
        return textArea;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));

        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> onOk());

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> onCancel());

        panel.add(okButton);
        panel.add(cancelButton);

        // Pressing Enter where the focused component does not consume it triggers onOk.
        getRootPane().setDefaultButton(okButton);

        return panel;
    }

    private void setupDialog() {
        // Setting the preferred size before pack makes pack size the dialog to 550x500 instead of
        // to the components' computed size.
        setPreferredSize(new Dimension(550, 500));
        pack();
        setLocationRelativeTo(getParent());
        setResizable(true);
    }

    private void loadExistingColumn() {
        nameField.setText(existingColumn.getColumnName());
        expressionArea.setText(existingColumn.getExpressionString());
        widthSpinner.setValue(existingColumn.getColumnPreferredWidth());
    }

    private void onOk() {
        // Both values are trimmed, so the checks and the stored column see "Errors" for " Errors
        // ".
        String name = nameField.getText().trim();
        String expressionString = expressionArea.getText().trim();
        // SpinnerNumberModel built from int arguments holds Integer values, so this cast matches.
        int width = (Integer) widthSpinner.getValue();

        // Validate name
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Column name cannot be empty",
                    "Validation Error",
                    JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return;
        }

        // Validate name syntax (after trimming)
        if (!isValidColumnNameSyntax(name)) {
            JOptionPane.showMessageDialog(this,
                    "Column name must start with a letter or underscore.\n\n" +
                    "Valid examples:\n" +
                    "  • MyColumn\n" +
                    "  • _Column1\n" +
                    "  • My Column 123\n\n" +
                    "Invalid examples:\n" +
                    "  • 123Column (starts with number)\n" +
                    "  • 1MyColumn (starts with number)",
                    "Invalid Column Name",
                    JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return;
        }

        // Check for duplicate name (only if adding new or name changed)
        if ((existingColumn == null || !name.equals(existingColumn.getColumnName()))
                && isColumnNameExists(name)) {
            JOptionPane.showMessageDialog(this,
                    "Column name '" + name + "' already exists",
                    "Validation Error",
                    JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return;
        }

        // Validate expression
        if (expressionString.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Expression cannot be empty",
                    "Validation Error",
                    JOptionPane.ERROR_MESSAGE);
            expressionArea.requestFocus();
            return;
        }

        // Parses the expression up front so a syntax error is reported with the parser's message
        // before any column is built.
        FilterExpression expr = new FilterExpression(expressionString);
        if (!expr.isValid()) {
            JOptionPane.showMessageDialog(this,
                    "Invalid expression:\n" + expr.getParseError(),
                    "Validation Error",
                    JOptionPane.ERROR_MESSAGE);
            expressionArea.requestFocus();
            return;
        }

        // Create the column
        try {
            // If the constructor throws, result is never assigned and keeps its prior null, and
            // the dialog stays open after the error box.
            result = new BooleanColumn(name, width, expressionString);
            dispose();
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this,
                    "Failed to create column:\n" + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Validates column name syntax.
     * Must start with letter or underscore, only contain letters, digits, underscores, and spaces.
     */
    private boolean isValidColumnNameSyntax(String name) {
        // Guards charAt(0) below; onOk already rejects empty names before calling this.
        if (name.isEmpty()) {
            return false;
        }

        // First character must be letter or underscore
        char first = name.charAt(0);
        if (!Character.isLetter(first) && first != '_') {
            return false;
        }

        // Rest must be alphanumeric, underscore, or space
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            // Character.isLetterOrDigit accepts any Unicode letter or digit, so "Größe" passes
            // while tabs, hyphens and dots fail.
            if (!Character.isLetterOrDigit(c) && c != '_' && c != ' ') {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if a column name already exists in the model.
     */
    private boolean isColumnNameExists(String name) {
        // Checks every name the model reports, built-in columns included; equals is
        // case-sensitive, so "status" does not clash with "Status".
        for (int i = 0; i < model.getColumnCount(); i++) {
            String columnName = model.getColumnName(i);
            if (name.equals(columnName)) {
                return true;
            }
        }
        return false;
    }

    private void onCancel() {
        // Leaves getColumn returning null so the caller can tell a cancel from a successful OK.
        result = null;
        dispose();
    }
}
