/*
 * Resolves unqualified names in expressions to context variables from the inherited table, and
 * declines every database-qualified or row/column query by returning null.
 */
package com.cyvonia.expression.var;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.ContextVariableDataNode;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.parsing.DynamicDataFinder;
import com.cyvonia.lists.IntList;

public class ContextVariableManager extends VariableManagerBase implements DynamicDataFinder {

	public ContextVariableManager() {
	}

	public DynamicDataNode findItem(String dbName, String itemName) throws ExpressionException {
		// Any reference that carries a database name is left for other finders.
		if (dbName != null) {
			return null;
		}
		// A name that is neither stored nor a valid automatic SYS_ name makes findOrCreate return
		// null, so no node is built.
		Variable var = findOrCreate(itemName.toUpperCase());
		if (var != null) {
			return new ContextVariableDataNode(var);
		}
		return null;
	}

	public DynamicDataNode findItem(String dbName, int row, int col) throws ExpressionException {
		return null;
	}

	public IntList[] findAllColRows(String dbName) throws ExpressionException {
		return null;
	}

	public IntList findMatchRows(String dbName, int col) throws ExpressionException {
		return null;
	}

	public IntList findMatchCols(String dbName, int row) throws ExpressionException {
		return null;
	}

}
