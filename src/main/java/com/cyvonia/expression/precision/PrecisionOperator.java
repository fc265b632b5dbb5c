/*
 * Base for operators that delegate their arithmetic to an ICalculator. Result-type queries and
 * evaluation both go to the calculator, which receives this operator as its ICalculateUnit and
 * calls back into its calculate methods. Subclasses supply the typed calculations and ignoreNull,
 * and the helpers build null, zero or converted results. SQL generation is not offered.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.parsing.ParseContext;

/** 有精度选择（如不忽略空值、忽略空值等）的运算符 */
public abstract class PrecisionOperator extends Operator implements ICalculateUnit {
	
	/**
	 * The calculator decides the null policy, so one operator class behaves differently under
	 * PositiveCalcuator and NegativeCalcuator.
	 */
	protected final ICalculator calculator;
	
	public PrecisionOperator(ICalculator calculator, String sign, String title, byte priority) {
		super();
		this.calculator = calculator;
		this.sign = sign;
		this.title = title;
		this.priority = priority;
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		// Returns false for every database type; generateSQLExpression throws if it is called
		// anyway.
		return false;
	}
	
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer buffer,
			boolean isPostfixItem, Node node0, Node node1)
			throws ExpressionException { throw new UnsupportedOperationException("generateSQLExpression"); }

	@Override
	public int getResultType(int data1Type, int data2Type, DataManager dm) {
		return calculator.getResultType(data1Type, data2Type, dm);
	}

	@Override
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		return calculator.getResultType(operand1.getResultType(), operand2.getResultType(), null);
	}

	@Override
	public AbstractData getResult(AbstractData data1,
			AbstractData data2, DataManager dm) throws ExpressionException {
		// Passing this lets the calculator call back into calculateNull and the typed methods.
		return calculator.getResult(data1, data2, this);
    }
	
	/** 对空对象的处理策略，true-忽略，false-不忽略 */
	abstract protected boolean ignoreNull();
	
	@Override
	public String toString() {
		return title;
	}

	/** 根据不同的规则获取空值 */
	protected AbstractData getNull(int dataType) {
		return DataType.getNullValue(dataType);
	}

	/** 根据不同的规则获取0值 */
	protected AbstractData getZero(int dataType) {
		return DataType.getZeroValue(dataType);
	}

	protected AbstractData getData(AbstractData data, int destType) throws DataTypeError {
		// Converts only when the type differs, so an operand already of destType is returned
		// unchanged.
		return data.dataType == destType ? data : data.convertTo(destType);
	}
	
}
