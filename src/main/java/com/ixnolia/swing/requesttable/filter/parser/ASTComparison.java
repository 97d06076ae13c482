/*
 * Parse-tree node for a single comparison, filled by the filter parser through setters and read
 * back by FilterEvaluationVisitor. Either field or columnName is set; the visitor checks
 * columnName first, so a non-null column name wins over the field.
 */
package com.ixnolia.swing.requesttable.filter.parser;

import com.ixnolia.swing.requesttable.filter.RequestTableField;

import java.util.List;

/**
 * One comparison of a field, or of a custom column named in brackets, with one value or, for IN,
 * a list of values.
 */
public class ASTComparison extends SimpleNode {
    private RequestTableField field;
    private String columnName;
    private String operator;
    /**
     * The visitor loops over this list for every operator, so an empty list makes the comparison
     * false.
     */
    private List<String> values;

    public ASTComparison(int id) {
        super(id);
    }

    public ASTComparison(FilterParser p, int id) {
        super(p, id);
    }

    /**
     * Double dispatch: hands this node to the visitor's ASTComparison overload.
     */
    @Override
    public Object jjtAccept(FilterParserVisitor visitor, VisitorData data) {
        return visitor.visit(this, data);
    }

    public RequestTableField getField() {
        return field;
    }

    public void setField(RequestTableField field) {
        this.field = field;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
