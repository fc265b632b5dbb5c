/*
 * Wraps a Variable as an expression node. Evaluation reads the variable's current value on every
 * call. Assignment writes back through setVarValue unless the variable is read-only. Read-only
 * status alone decides both hasDynamicDataNode and assignTest.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.var.Variable;

/**
 * 该节点用来接受变量的值，以便对变量使用时不用重复设值。
 *
 */
public class VariableDataNode extends DynamicDataNode {
	/** 对应的变量对象 */
	private Variable variable;
	
	public VariableDataNode(Variable variable) {
		this.variable = variable;
	}
	
	@Override
	public boolean hasRowValue() {
		return false;
	}
	
	@Override
	public boolean hasDynamicDataNode() {
		return !variable.isReadOnly();
	}

	@Override
	public int getResultType() {
		// The type is taken from the value held right now, so it follows whatever was last
		// assigned.
		return variable.getVarValue().dataType;
	}
	
	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		return variable.getVarValue();
	}
	
	@Override
	public boolean assignTest() {
		return !variable.isReadOnly();
	}

	@Override
	public void assignData(DataContext context, AbstractData newValue) throws ExpressionException {
		// A read-only variable is rejected with an exception naming it, even if the caller skipped
		// assignTest.
		if (variable.isReadOnly()) {
			throw new ExpressionException("只读变量【" + variable.getVarName() + "】不允许赋值");
		}
		variable.setVarValue(newValue);
	}
	
}
