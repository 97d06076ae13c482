package com.ixnolia.swing.requesttable.model;

import javax.swing.table.TableModel;

/**
 * Table model whose columns can be shown or hidden, and which exposes per-column metadata for that
 * purpose.
 */
public interface VariableColumnTableModel extends TableModel {

  /**
  * Returns the display name for the column given by column index.
  *
  * @param columnIndex the column to query for the name
  * @return the display name
  */
  public String getColumnDisplayName(int columnIndex);

  /**
  * Returns the description for the column given by column index.
  *
  * @param columnIndex the column to query for the description
  * @return the description
  */
  public String getColumnDescription(int columnIndex);

  /**
  * Returns a unique, programmatic identifier for the given column index.
  *
  * @param columnIndex the column to query for the identifier
  * @return the identifier
  */
  public String getUniqueIdentifier(int columnIndex);

  /**
  * Returns the default number of columns for this model.  Default columns are
  * those columns that are
  * presented to the user by default.
  *
  * @return the default column count
  */
  public int getDefaultColumnCount();

  /**
   * Returns true if the column is a default column.
   * {@see VariableColumnTableModel#getDefaultColumnCount}.
   *
   * @param modelIndex the column model index to check
   * @return true if a default column
   */
  public boolean isDefaultColumn(int modelIndex);

  /**
   * Returns true if the column is visible by default.
   *
   * @param modelIndex the column model index to check
   * @return true if visible by default
   */
  public boolean isVisibleByDefault(int modelIndex);
}
