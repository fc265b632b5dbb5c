/*
 * Keeps a table of variables keyed by upper-cased name, so every lookup ignores case. findOrCreate
 * falls back to checkAutoVariable, which builds and stores a variable when the name is a known
 * SYS_ prefix followed by a number string. Both add and the automatic path insert while holding
 * the table's lock and keep any entry already present.
 */
package com.cyvonia.expression.var;

import com.cyvonia.text.StringHelper;

import java.util.Hashtable;

/**
 * 变量管理器。
 */

public class VariableManagerBase {

	/**
	 * Each Hashtable call is synchronized on its own; the explicit locks make check-then-put
	 * atomic.
	 */
	private Hashtable variables;

	public VariableManagerBase() {
		this.variables = new Hashtable(16);
	}

	/**
	 * 添加变量到变量列表中。
	 * 如果列表中已经存在该变量，则该添加失败。
	 * @param variable
	 */
	public final void add(Variable variable) {
		String varName = variable.getVarName();
		varName = varName.toUpperCase();
		// The first registration wins, and a later variable with the same name is dropped
		// silently. The lock is the one checkAutoVariable takes.
		synchronized(variables) {
			if (!variables.containsKey(varName)) {
				variables.put(varName, variable);
			}
		}
	}

	/**
	 * 从变量列表中删除指定的变量。
	 * @param varName
	 * @return
	 */
	public final Variable remove(String varName) {
		// Example: remove("sys_n1") deletes and returns the entry stored as SYS_N1, or null if
		// absent.
		varName = varName.toUpperCase();
		return (Variable)variables.remove(varName);
	}

	/**
	 * 查找指定名称的变量。
	 * @param varName
	 * @return
	 */
	public final Variable find(String varName){
		varName = varName.toUpperCase();
		return (Variable)variables.get(varName);
	}

	/**
	 * 查找指定名称的变量，如果变量不存在，则自动创建。
	 * @param varName
	 * @return
	 */
	public final Variable findOrCreate(String varName) {
		varName = varName.toUpperCase();
		Variable variable = (Variable)variables.get(varName);
		// On a miss, a name such as SYS_I2 is created and stored, while any other unknown name
		// gives null.
		if (variable == null) {
			variable = checkAutoVariable(varName);
		}
		return variable;
	}

	/**
	 * 判断变量名称是否是系统默认变量，如果是，则自动创建。
	 * @param varName
	 * @return
	 */
	protected final Variable checkAutoVariable(String varName) {
		if (varName == null) {
			return null;
		}
		Variable variable = null;
		// Each prefix is five characters, so SYS_I12 yields the ordinal "12" for the title; a
		// non-number ordinal rejects the name.
		if (varName.startsWith("SYS_I")) {
			String ord = varName.substring(5);
			if (!StringHelper.isNumberString(ord)) {
				return null;
			}
			variable = new Variable(varName, 3);
			variable.setVarTitle("整数变量" + ord);
		}
		else if (varName.startsWith("SYS_N")) {
			String ord = varName.substring(5);
			if (!StringHelper.isNumberString(ord)) {
				return null;
			}
			variable = new Variable(varName, 1);
			variable.setVarTitle("数值变量" + ord);
		}
		else if (varName.startsWith("SYS_C")) {
			String ord = varName.substring(5);
			if (!StringHelper.isNumberString(ord)) {
				return null;
			}
			variable = new Variable(varName, 14);
			variable.setVarTitle("货币变量" + ord);
		}
		else if (varName.startsWith("SYS_S")) {
			String ord = varName.substring(5);
			if (!StringHelper.isNumberString(ord)) {
				return null;
			}
			variable = new Variable(varName, 2);
			variable.setVarTitle("字符串变量" + ord);
		}
		else if (varName.startsWith("SYS_D")) {
			String ord = varName.substring(5);
			if (!StringHelper.isNumberString(ord)) {
				return null;
			}
			variable = new Variable(varName, 5);
			variable.setVarTitle("日期变量" + ord);
		}
		if (variable != null) {
			synchronized(variables) {
				// If another thread stored the name first, that instance is returned, so all
				// callers share one Variable per name.
				if (!variables.containsKey(varName)) {
					variables.put(varName, variable);
				}
				else {
					variable = (Variable)variables.get(varName);
				}
			}
		}
		return variable;
	}
}
