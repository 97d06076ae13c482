/*
 * Decides whether one request row passes a parsed filter by walking the tree. The public entry
 * point wraps the row and an optional table model in a VisitorData and passes it to the root
 * expression. Expression nodes combine their children's Boolean results with short-circuiting.
 * Comparison nodes fetch a value from a built-in field or from a custom column looked up by name
 * in the model, then hand the test to compare.
 */
package com.ixnolia.swing.requesttable.filter.parser;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.column.DynamicTableColumn;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import java.nio.charset.StandardCharsets;

/**
 * Evaluates a parsed filter against one row. Numeric fields compare as numbers, everything else as
 * text; a null value makes a comparison false.
 */
public class FilterEvaluationVisitor extends FilterParserDefaultVisitor {

    public boolean visit(ASTExpression ast, SimpleRequestRowObject row, RequestTableModel tableModel) {
        // The cast relies on the root visit returning a Boolean, which both overrides here do.
        return (Boolean) ast.jjtAccept(this, new VisitorData(row, tableModel));
    }

    @Override
    public Object visit(ASTExpression node, VisitorData data) {
        // OR stops at the first true child, AND (or a single child) at the first false one.
        boolean or = "OR".equals(node.jjtGetValue());
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            if ((Boolean) node.jjtGetChild(i).jjtAccept(this, data) == or) {
                return or;
            }
        }
        // Reached only when no child short-circuited. For OR that means every child was false,
        // giving false; for AND every child was true, giving true. A node with no children gives
        // true for AND and false for OR.
        return !or;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object visit(ASTComparison node, VisitorData data) {
        Object value;
        Class<?> type;
        if (node.getColumnName() != null) {
            // Without a model, or when no custom column has that name, the comparison is false
            // rather than an error.
            DynamicTableColumn column = data.getTableModel() == null
                    ? null : data.getTableModel().getCustomColumnByName(node.getColumnName());
            if (column == null) {
                return false;
            }
            value = column.getValue(data.getRow());
            type = column.getColumnClass();
        } else {
            value = node.getField().getValue(data.getRow());
            type = node.getField().getType();
        }
        if (value == null) {
            return false;
        }
        // Byte fields such as raw bodies are decoded as UTF-8, so CONTAINS and MATCHES see text;
        // numeric fields keep their object form for compare.
        String text = value instanceof byte[]
                ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
        // IN holds when == holds for any listed value; every other operator has one value.
        String operator = "IN".equals(node.getOperator()) ? "==" : node.getOperator();
        for (String expected : node.getValues()) {
            if (compare(value, text, type, operator, expected)) {
                return true;
            }
        }
        return false;
    }

    private static boolean compare(Object value, String text, Class<?> type, String operator, String expected) {
        if (operator.equals("CONTAINS")) {
            // Lowers both sides, so 'NGINX' finds 'nginx'.
            return text.toLowerCase().contains(expected.toLowerCase());
        }
        if (operator.equals("MATCHES")) {
            return text.matches(expected);
        }
        int order;
        if (type == Integer.class || type == Long.class) {
            try {
                // Numbers compare by value: 200 is below 1000 here, though the text "200" sorts
                // after "1000". An expected value that is not a number, such as 'abc', makes the
                // comparison false. Custom columns whose class is Integer or Long also take this
                // path.
                order = Long.compare(((Number) value).longValue(), Long.parseLong(expected.trim()));
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            // Text order is case-sensitive by UTF-16 unit, so 'Apache' and 'Jetty' come before
            // 'Jz', while 'nginx' comes after it because lowercase letters sort after uppercase
            // ones.
            order = text.compareTo(expected);
        }
        switch (operator) {
            case "==": return order == 0;
            case "!=": return order != 0;
            case "<": return order < 0;
            case "<=": return order <= 0;
            case ">": return order > 0;
            // Any operator string not listed above is treated as >=.
            default: return order >= 0;
        }
    }
}
