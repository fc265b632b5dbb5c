/*
 * Resolves unqualified names to variable nodes through the inherited table and answers every cell,
 * row and column query with fixed data: cells map to SYS_N1, and each row or column query yields
 * indices 1 and 2.
 */
package com.cyvonia.expression.var;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.VariableDataNode;
import com.cyvonia.expression.parsing.DynamicDataFinder;
import com.cyvonia.lists.IntList;

public final class VariableManager extends VariableManagerBase implements DynamicDataFinder {

	public VariableManager() {
	}
    
	public DynamicDataNode findItem(String dbName, String itemName) throws ExpressionException {
		if (dbName != null) {
			return null;
		}
		// Null comes back when the name is neither stored nor a valid automatic SYS_ name.
		Variable var = findOrCreate(itemName.toUpperCase());
		if (var != null) {
			return new VariableDataNode(var);
		}
		return null;
	}

	public DynamicDataNode findItem(String dbName, int row, int col) throws ExpressionException {
		// The database name, row and column are ignored; SYS_N1 is created on first use by the
		// automatic SYS_N rule.
		return new VariableDataNode(this.findOrCreate("SYS_N1"));
	}

	public IntList[] findAllColRows(String dbName) throws ExpressionException {
		// Two lists, each holding 1 and 2, come back for any dbName.
		IntList[] result = new IntList[2];
		result[0] = new IntList();
		result[0].add(1);
		result[0].add(2);
		result[1] = new IntList();
		result[1].add(1);
		result[1].add(2);
		return result;
	}

	public IntList findMatchRows(String dbName, int col) throws ExpressionException {
		IntList result = new IntList();
		result.add(1);
		result.add(2);
		return result;
	}

	public IntList findMatchCols(String dbName, int row) throws ExpressionException {
		IntList result = new IntList();
		result.add(1);
		result.add(2);
		return result;
	}
}
