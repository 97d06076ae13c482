package com.ixnolia.swing.stringlist;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filter toolbar panel for StringListPanel.
 * Provides text input with search, case sensitive, and regex toggle options.
 */
public class StringListFilterPanel extends JPanel {

    private final StringListModel model;

    private final JLabel filterLabel;
    private final JTextField filterField;
    private final JCheckBox caseSensitiveCheckbox;
    private final JCheckBox regexCheckbox;

    // Flag to indicate if this panel has been disposed
    private volatile boolean disposed = false;

    /**
     * Create a filter panel for the given model.
     *
     * @param model the StringListModel to filter
     */
    public StringListFilterPanel(StringListModel model) {
        this.model = model;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        // Filter label
        this.filterLabel = new JLabel("Filter: ");

        // Filter text field
        this.filterField = new JTextField(20);
        // Each change to the text, including every single keystroke, filters the whole model again
        // on the calling thread.
        this.filterField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });

        // Case sensitive checkbox
        this.caseSensitiveCheckbox = new JCheckBox("Case Sensitive");
        this.caseSensitiveCheckbox.addActionListener(e -> applyFilter());

        // Regex checkbox
        this.regexCheckbox = new JCheckBox("Regex");
        this.regexCheckbox.addActionListener(e -> applyFilter());

        // Layout
        add(filterLabel);
        add(Box.createHorizontalStrut(5));
        add(filterField);
        add(Box.createHorizontalStrut(5));
        add(caseSensitiveCheckbox);
        add(Box.createHorizontalStrut(5));
        add(regexCheckbox);
        add(Box.createHorizontalGlue());
    }

    /**
     * Apply the current filter settings to the model.
     * If this panel has been disposed, this method returns without doing anything.
     */
    private void applyFilter() {
        // Guards the setText and checkbox resets that dispose triggers, which would otherwise set
        // a filter on the model after disposal.
        if (disposed) return; // Don't process if disposed

        String text = filterField.getText();
        boolean caseSensitive = caseSensitiveCheckbox.isSelected();
        boolean regex = regexCheckbox.isSelected();

        model.setFilter(text, caseSensitive, regex);
    }

    /**
     * Set the filter text programmatically.
     *
     * @param text the filter text
     */
    public void setFilterText(String text) {
        // Goes through the document listener, so the model is filtered as if the user had typed
        // the text.
        filterField.setText(text);
    }

    /**
     * Get the current filter text.
     *
     * @return the filter text
     */
    public String getFilterText() {
        return filterField.getText();
    }

    /**
     * Clear the filter (show all rows).
     */
    public void clear() {
        // Each reset fires its own event: clearing the text filters once, and the checkboxes,
        // which notify only ActionListeners, add no extra pass.
        filterField.setText("");
        caseSensitiveCheckbox.setSelected(false);
        regexCheckbox.setSelected(false);
    }

    /**
     * Clear filter and reset state
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        
        // Set before the fields are reset so those resets do not reach the model.
        disposed = true;
        
        // Clear filter
        filterField.setText("");
        caseSensitiveCheckbox.setSelected(false);
        regexCheckbox.setSelected(false);
    }
}
