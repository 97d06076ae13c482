/*
 * Visits the filter syntax tree without producing a result; each typed overload delegates to
 * defaultVisit, so subclasses override only the node types they handle.
 */
package com.ixnolia.swing.requesttable.filter.parser;

/**
 * Default visitor that visits the children of each node and returns null.
 */
public class FilterParserDefaultVisitor implements FilterParserVisitor {
    /**
     * Hands the same data to childrenAccept, then returns null whatever the children yield.
     */
    public Object defaultVisit(SimpleNode node, VisitorData data){
        node.childrenAccept(this, data);
        return null;
    }

    @Override
    public Object visit(SimpleNode node, VisitorData data) {
        return defaultVisit(node, data);
    }

    @Override
    public Object visit(ASTExpression node, VisitorData data) {
        return defaultVisit(node, data);
    }

    @Override
    public Object visit(ASTComparison node, VisitorData data) {
        return defaultVisit(node, data);
    }

}
