/*
 * Numbers the tree node kinds; each constant indexes its name in jjtNodeName.
 */
package com.ixnolia.swing.requesttable.filter.parser;

public interface FilterParserTreeConstants
{
  public int JJTVOID = 0;
  public int JJTEXPRESSION = 1;
  public int JJTCOMPARISON = 2;

  public String[] jjtNodeName = {
	"void",
	"Expression",
	"Comparison",
};

}
