package com.ixnolia.swing.requesttable.filter.parser;

/**
 * Visitor over the node types of the filter syntax tree.
 */
public interface FilterParserVisitor
{
  /**
   * Each node type has its own overload, so adding a node type means adding a method here and in
   * every implementation.
   */
  public Object visit(SimpleNode node, VisitorData data);
  public Object visit(ASTExpression node, VisitorData data);
  public Object visit(ASTComparison node, VisitorData data);
}
