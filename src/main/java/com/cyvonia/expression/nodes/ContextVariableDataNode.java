/*
 * Refers to a variable by name instead of holding the Variable object. At construction it copies
 * the name, the data type of the current value and the read-only flag. Every evaluation looks the
 * name up in the variable manager of the DataContext passed in, so the same node reads whichever
 * context it is given. Assignment rejects read-only variables and otherwise uses findOrCreate, so
 * it can add a variable that does not yet exist. The generated Java code follows the same lookup
 * steps.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.var.Variable;

import java.io.PrintWriter;

/**
 * 带上下文的变量数据类。
 * 每次求值和赋值时都从数据上下文的变量管理器中按名称查找变量，而不是固定引用解析时的变量。
 */
public class ContextVariableDataNode extends DynamicDataNode {
	/**
	 * 构造一个带上下文的变量数据类。
	 * @param variable 变量的定义
	 */
	public ContextVariableDataNode(Variable variable) {
		this.varName = variable.getVarName();
		// The type is fixed at construction from the value held then, and getResultType keeps
		// reporting it whatever the context's variable holds later.
		this.varDataType = variable.getVarValue().dataType;
		this.isReadOnly = variable.isReadOnly();
	}	

	private String varName; //变量名称
	private int varDataType; //变量类型
	private boolean isReadOnly; //是否只读

	@Override
	public int getResultType() {
		return varDataType;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		Variable var = context.getVariableManager().find(varName);
		// A name not found in the context yields the null value of the recorded type instead of an
		// error.
		return var != null ? var.getVarValue() : AbstractData.getNullValue(varDataType);
	}

	@Override
	public boolean assignTest() {
		return !isReadOnly;
	}

	@Override
	public void assignData(DataContext context, AbstractData newValue) throws ExpressionException {
		if (isReadOnly)
			throw new ExpressionException("只读变量【" + varName + "】不允许赋值");

		// findOrCreate lets assignment add a variable missing from the context; a null result is
		// still turned into an exception.
		Variable var = context.getVariableManager().findOrCreate(varName);
		if (var == null)
			throw new ExpressionException("找不到赋值变量【" + varName + "】");

		var.setVarValue(newValue);
	}

	@Override
	public void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
		// With resultID "7" and name x, the read path emits `Variable variable7 =
		// variableManager.find("x");` and then fills v7 and n7 from the variable's value. The
		// emitted code expects variableManager, v7 and n7 to exist around it.
		writer.print("Variable variable");
		writer.print(resultID);
		// As in assignData, an assignment may create the variable.
		writer.print(isAssign ? " = variableManager.findOrCreate(\"" : " = variableManager.find(\"");
		writer.print(varName);
		writer.print("\");\n");
		if (!isAssign) {
			writer.print("v");
			writer.print(resultID);
			writer.print(" = variable");
			writer.print(resultID);
			writer.print(".getVarValue().");
			writer.print(DataType.getRawTypeReadMethod(varDataType));
			writer.print("(); ");
			writer.print("n");
			writer.print(resultID);
			writer.print(" = variable");
			writer.print(resultID);
			writer.print(".getVarValue().isNull;\n");
		} else {
			// For an assignment, v<id> and n<id> already hold the value to store: a null flag
			// becomes getNullValue of the recorded type, otherwise AbstractData.valueOf(v<id>),
			// and the result is passed to setVarValue.
			writer.print("AbstractData ar");
			writer.print(resultID);
			writer.print(";\n");
			writer.print("if (n");
			writer.print(resultID);
			writer.print(") \n");
			writer.print("ar");
			writer.print(resultID);
			writer.print(" = AbstractData.getNullValue(");
			writer.print(varDataType);
			writer.print(");\n");
			writer.print("else\n");
			writer.print("ar");
			writer.print(resultID);
			writer.print(" = AbstractData.valueOf(");
			writer.print("v");
			writer.print(resultID);
			writer.print(");\n");
			writer.print("variable");
			writer.print(resultID);
			writer.print(".setVarValue(ar");
			writer.print(resultID);
			writer.print(");\n");
		}
	}
}
