package com.ixnolia.swing.requesttable.ui;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.columns.custom.RegexColumn;
import com.ixnolia.swing.requesttable.filter.RequestTableField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for adding or editing regex extraction columns in RequestTable.
 * Provides pattern testing.
 */
public class AddEditRegexColumnDialog extends JDialog {

    private static final int DIALOG_WIDTH = 550;
    private static final int DIALOG_HEIGHT = 500;

    /**
     * Success and error states are shown only by text colour on resultLabel; both colours share
     * the same label.
     */
    private static final Color SUCCESS_COLOR = new Color(0, 128, 0); // Dark green
    private static final Color ERROR_COLOR = new Color(192, 0, 0); // Dark red

    // Model and editing column
    private final RequestTableModel model;
    private final RegexColumn editingColumn;

    // UI Components
    private JTextField nameField;
    private JComboBox<RequestTableField> sourceFieldCombo;
    private JTextField patternField;
    private JSpinner captureGroupSpinner;
    private JSpinner preferredWidthSpinner;
    private JTextArea sampleInputArea;
    private JLabel resultLabel;

    // Result
    private RegexColumn result;

    /**
     * Creates a new dialog for adding a regex column.
     *
     * @param parent The parent frame
     * @param model The table model for accessing existing columns
     */
    public AddEditRegexColumnDialog(JFrame parent, RequestTableModel model) {
        this(parent, model, null);
    }

    /**
     * Creates a new dialog for adding or editing a regex column.
     *
     * @param parent The parent frame
     * @param model The table model for accessing existing columns
     * @param existingColumn The column to edit, or null to add a new column
     */
    public AddEditRegexColumnDialog(JFrame parent, RequestTableModel model, RegexColumn existingColumn) {
        // A null existingColumn means add mode. In edit mode it is kept in editingColumn so the
        // duplicate check can skip the column's own current name.
        super(parent, existingColumn == null ? "Add Regex Column" : "Edit Regex Column", true);
        this.model = model;
        this.editingColumn = existingColumn;

        initComponents();
        layoutComponents();
        setupEventHandlers();

        // Fields are filled after setupEventHandlers, so setting the pattern fires the document
        // listener and clears the result label, which is harmless because it is blank at this
        // point.
        if (existingColumn != null) {
            populateFieldsFromColumn(existingColumn);
        }

        // A fixed setSize replaces pack, so the 550 by 500 frame does not grow with content; the
        // sample area's weighty of 1.0 absorbs the extra height.
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        setLocationRelativeTo(parent);
        // Closing with the window control disposes without going through onCancel; result is still
        // null then, because it is assigned only on a successful OK.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Gets the resulting RegexColumn if OK was clicked, null otherwise.
     *
     * @return the configured RegexColumn, or null if cancelled
     */
    public RegexColumn getColumn() {
        return result;
    }

    /**
     * Initializes all UI components.
     */
    private void initComponents() {
        // Column name field
        nameField = new JTextField(30);

        // Source field combo box
        sourceFieldCombo = new JComboBox<>(RequestTableField.values());
        // The renderer shows each enum value's toString; values of any other type keep the default
        // text from the superclass.
        sourceFieldCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                         boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof RequestTableField) {
                    setText(value.toString());
                }
                return this;
            }
        });
        sourceFieldCombo.setSelectedItem(RequestTableField.URL);

        // Regex pattern field
        patternField = new JTextField(30);

        // Capture group spinner (0-99)
        SpinnerNumberModel captureGroupModel = new SpinnerNumberModel(1, 0, 99, 1);
        captureGroupSpinner = new JSpinner(captureGroupModel);
        captureGroupSpinner.setToolTipText("0 = full match, 1+ = capture groups");

        // Preferred width spinner (50-500)
        SpinnerNumberModel widthModel = new SpinnerNumberModel(150, 50, 500, 10);
        preferredWidthSpinner = new JSpinner(widthModel);

        // Sample input area
        sampleInputArea = new JTextArea(4, 30);
        sampleInputArea.setLineWrap(true);
        sampleInputArea.setWrapStyleWord(true);

        // Result label
        resultLabel = new JLabel(" ");
        resultLabel.setFont(resultLabel.getFont().deriveFont(Font.BOLD));
    }

    /**
     * Arranges UI components in the dialog.
     */
    private void layoutComponents() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);

        int row = 0;

        // Column Name
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        mainPanel.add(new JLabel("Column Name:"), gbc);

        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        mainPanel.add(nameField, gbc);
        row++;

        // Extract From
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        mainPanel.add(new JLabel("Extract From:"), gbc);

        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        mainPanel.add(sourceFieldCombo, gbc);
        row++;

        // Regex Pattern
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        mainPanel.add(new JLabel("Regex Pattern:"), gbc);

        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        mainPanel.add(patternField, gbc);
        row++;

        // Pattern hint
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.gridwidth = 2;
        JLabel exampleLabel = new JLabel("Example: https?://([^/]+)");
        exampleLabel.setFont(exampleLabel.getFont().deriveFont(Font.ITALIC));
        exampleLabel.setForeground(Color.GRAY);
        mainPanel.add(exampleLabel, gbc);
        row++;

        // Capture Group
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        mainPanel.add(new JLabel("Capture Group:"), gbc);

        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.3;
        mainPanel.add(captureGroupSpinner, gbc);

        gbc.gridx = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0.7;
        JLabel groupHintLabel = new JLabel("(0 = full match)");
        groupHintLabel.setFont(groupHintLabel.getFont().deriveFont(Font.ITALIC));
        groupHintLabel.setForeground(Color.GRAY);
        mainPanel.add(groupHintLabel, gbc);
        row++;

        // Preferred Width
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        mainPanel.add(new JLabel("Preferred Width:"), gbc);

        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.3;
        mainPanel.add(preferredWidthSpinner, gbc);

        gbc.gridx = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0.7;
        JLabel pixelsLabel = new JLabel("pixels");
        pixelsLabel.setFont(pixelsLabel.getFont().deriveFont(Font.ITALIC));
        pixelsLabel.setForeground(Color.GRAY);
        mainPanel.add(pixelsLabel, gbc);
        row++;

        // Pattern Tester Section
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 3;
        // Extra top inset separates the tester section from the fields above; the insets are reset
        // right after so later rows keep 5-pixel spacing.
        gbc.insets = new Insets(10, 5, 5, 5);
        JLabel separatorLabel = new JLabel("Pattern Tester");
        separatorLabel.setFont(separatorLabel.getFont().deriveFont(Font.BOLD));
        mainPanel.add(separatorLabel, gbc);
        gbc.insets = new Insets(5, 5, 5, 5);
        row++;

        // Sample Input
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        mainPanel.add(new JLabel("Sample Input:"), gbc);
        row++;

        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        // Only the sample input row has weighty, so all extra vertical space goes to it; weighty
        // and fill are reset after adding so later rows stay one line tall.
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        JScrollPane scrollPane = new JScrollPane(sampleInputArea);
        mainPanel.add(scrollPane, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0;
        row++;

        // Test Button
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(5, 5, 5, 5);
        JButton testButton = new JButton("Test Pattern");
        testButton.addActionListener(e -> testPattern());
        mainPanel.add(testButton, gbc);
        row++;

        // Result Label
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 3;
        mainPanel.add(resultLabel, gbc);
        row++;

        // OK/Cancel buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");

        okButton.addActionListener(e -> onOk());
        cancelButton.addActionListener(e -> onCancel());

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // Add main panel and button panel
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Set default button
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Sets up event handlers that clear the test result when inputs change.
     */
    private void setupEventHandlers() {
        // Add document listener to pattern field for auto-clear result
        patternField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                clearResult();
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                clearResult();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                clearResult();
            }
        });

        // Add document listener to sample input for auto-clear result
        sampleInputArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                clearResult();
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                clearResult();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                clearResult();
            }
        });
    }

    /**
     * Populates fields from an existing RegexColumn for editing.
     */
    private void populateFieldsFromColumn(RegexColumn column) {
        nameField.setText(column.getColumnName());
        sourceFieldCombo.setSelectedItem(column.getSourceField());
        patternField.setText(column.getRegexPattern());
        captureGroupSpinner.setValue(column.getCaptureGroup());
        preferredWidthSpinner.setValue(column.getColumnPreferredWidth());
    }

    /**
     * Clears the test result label.
     */
    private void clearResult() {
        resultLabel.setText(" ");
    }

    /**
     * Tests the regex pattern against the sample input.
     * Shows detailed error messages for PatternSyntaxException.
     */
    private void testPattern() {
        // The pattern is trimmed but the sample is not, so leading or trailing whitespace in the
        // sample stays part of the tested text.
        String pattern = patternField.getText().trim();
        String sampleInput = sampleInputArea.getText();

        // Validate inputs
        if (pattern.isEmpty()) {
            showError("Pattern cannot be empty");
            return;
        }

        if (sampleInput.isEmpty()) {
            showError("Sample input cannot be empty");
            return;
        }

        try {
            // Compile pattern
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(sampleInput);

            // Try to find match
            if (matcher.find()) {
                // Get capture group
                int group = (Integer) captureGroupSpinner.getValue();

                // Check if group is valid
                if (group > matcher.groupCount()) {
                    showError("Capture group " + group + " exceeds pattern group count (" + matcher.groupCount() + ")");
                    return;
                }

                // Extract value
                String extractedValue = matcher.group(group);
                showSuccess("Result: " + (extractedValue != null ? extractedValue : "(null)"));

            } else {
                showNoMatch();
            }

        } catch (PatternSyntaxException e) {
            showError("Invalid pattern: " + e.getDescription());
        } catch (IndexOutOfBoundsException e) {
            showError("Capture group index out of bounds");
        }
    }

    /**
     * Shows a success message in green.
     */
    private void showSuccess(String message) {
        resultLabel.setForeground(SUCCESS_COLOR);
        resultLabel.setText(message);
    }

    /**
     * Shows a "No match" error message.
     */
    private void showNoMatch() {
        resultLabel.setForeground(ERROR_COLOR);
        resultLabel.setText("No match");
    }

    /**
     * Shows an error message in red.
     */
    private void showError(String message) {
        resultLabel.setForeground(ERROR_COLOR);
        resultLabel.setText(message);
    }

    /**
     * Validates input and creates a RegexColumn on OK.
     */
    private void onOk() {
        // Validate column name
        String columnName = nameField.getText().trim();
        if (columnName.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                "Column name cannot be empty",
                "Validation Error",
                JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return;
        }

        // Validate name syntax (after trimming)
        if (!isValidColumnNameSyntax(columnName)) {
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

        // Check for duplicate column name
        if (isColumnNameDuplicate(columnName)) {
            JOptionPane.showMessageDialog(this,
                "Column name '" + columnName + "' already exists",
                "Validation Error",
                JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return;
        }

        // Validate pattern
        String pattern = patternField.getText().trim();
        if (pattern.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                "Regex pattern cannot be empty",
                "Validation Error",
                JOptionPane.ERROR_MESSAGE);
            patternField.requestFocus();
            return;
        }

        // Validate regex syntax
        Pattern compiledPattern;
        try {
            compiledPattern = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            JOptionPane.showMessageDialog(this,
                "Invalid regex pattern: " + e.getDescription(),
                "Validation Error",
                JOptionPane.ERROR_MESSAGE);
            patternField.requestFocus();
            return;
        }

        // Validate capture group
        int captureGroup = (Integer) captureGroupSpinner.getValue();
        // groupCount depends only on the compiled pattern, so an empty input is enough to read it
        // without matching anything.
        int groupCount = compiledPattern.matcher("").groupCount();
        // Too high a group is only a warning: choosing Yes still builds the column with that
        // index, while No or closing the prompt returns to the spinner.
        if (captureGroup > groupCount) {
            int choice = JOptionPane.showConfirmDialog(this,
                "Capture group " + captureGroup + " exceeds pattern group count (" + groupCount + ").\n" +
                "This may result in empty values. Continue anyway?",
                "Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);

            if (choice != JOptionPane.YES_OPTION) {
                captureGroupSpinner.requestFocus();
                return;
            }
        }

        // Get values and create column
        RequestTableField sourceField = (RequestTableField) sourceFieldCombo.getSelectedItem();
        int preferredWidth = (Integer) preferredWidthSpinner.getValue();

        try {
            // The pattern is stored as a string and compiled again by the column; compiledPattern
            // above is used only for validation.
            result = new RegexColumn(columnName, preferredWidth, sourceField, pattern, captureGroup);
            dispose();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                "Error creating column: " + e.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Validates column name syntax.
     * Must start with letter or underscore, only contain letters, digits, underscores, and spaces.
     */
    private boolean isValidColumnNameSyntax(String name) {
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
            if (!Character.isLetterOrDigit(c) && c != '_' && c != ' ') {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if a column name already exists in the model.
     *
     * @param columnName the column name to check
     * @return true if a column with this name already exists, false otherwise
     */
    private boolean isColumnNameDuplicate(String columnName) {
        int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String existingName = model.getColumnName(i);
            // Skip checking against the column being edited
            if (editingColumn != null && existingName.equals(editingColumn.getColumnName())) {
                continue;
            }
            if (existingName.equals(columnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the dialog without creating a column.
     */
    private void onCancel() {
        result = null;
        dispose();
    }
}
