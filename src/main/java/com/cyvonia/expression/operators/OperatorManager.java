/*
 * Registry that maps each operator sign to a CandidateOperators group, so one sign can stand for
 * several operators. register files each operator under its upper-cased sign and creates the group
 * on first use. find and exist look up the sign exactly as given, so text operators such as "OR"
 * are found only by upper-case text.
 */
package com.cyvonia.expression.operators;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 运算符管理器。
 * 
 */
public final class OperatorManager {
	/**
	 * 所有的运算符。
	 */
	private Hashtable operatorTable = new Hashtable(64);

	public OperatorManager() {
	}

	/**
	 * 判断某个运算符是否已经注册。
	 * 
	 * @param sign
	 *            运算符标识。
	 * @return 当运算符已经注册时，返回true，反之返回false。
	 */
	public boolean exist(String sign) {
		if (operatorTable.get(sign) != null)
			return true;
		else
			return false;
	}

	/**
	 * 获取运算符的列表。
	 * 
	 * @param sign
	 *            运算符标识。
	 * @return 与运算符标识相匹配的运算符列表，返回null表示没有登记过这种运算符。
	 */
	public CandidateOperators find(String sign) {
		return (CandidateOperators) operatorTable.get(sign);
	}

	/**
	 * 注册一个运算符。
	 * 
	 * @param operator
	 *            那个运算符。
	 * @return 当注册成功时，返回true，反之返回false。
	 */
	public boolean register(final Operator operator) {
		// Upper-casing makes "or" and "OR" share one entry; a null sign throws
		// NullPointerException here.
		String operatorSign = operator.sign.toUpperCase();
		CandidateOperators oprs = (CandidateOperators) operatorTable.get(operatorSign);
		if (oprs == null) {
			oprs = new CandidateOperators();
			operatorTable.put(operatorSign, oprs);
		}

		// The group's addOperator decides whether the operator is accepted, and its answer is
		// returned.
		return oprs.addOperator(operator);
	}

	/**
	 * 列出当前注册的所有运算符。
	 * 
	 * @param operators
	 *            包含返回所有运算符的一个列表。
	 */
	public void listOperators(List operators) {
		// Results come in the Hashtable's iteration order, not registration order, and are
		// appended to the given list without clearing it.
		Iterator i = operatorTable.values().iterator();
		while (i.hasNext()) {
			CandidateOperators cos = (CandidateOperators) i.next();
			for (int j = 0; j < cos.size(); j++)
				operators.add(cos.get(j));
		}
	}
}
