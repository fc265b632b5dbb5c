/*
 * Implements the != comparison and produces BoolData results. The type tables accept matching
 * families of type codes, and a left type 7 accepts any right type. getResult first lets an
 * operand comparator decide, then optionally returns null for null operands, then walks a
 * fall-through switch that selects compareTo, Equal.checkDoubleEqual with the configured
 * deviation, or object equality. generateSQLExpression turns a comparison against a static null or
 * empty string into IS NOT NULL tests and otherwise writes <>.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.xlib.IComparator;
import com.cyvonia.xlib.IOperationComparator;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.utils.ExceptionUtils;

/**
 * 不等于
 * 
 */
public final class NotEqual extends Operator implements IDeviatable {
	/** 运算符 */
	public static final String SIGN = "!=";
	
	/** 是否忽略空值 */
	private final boolean ignoreNull;
	/**
	 * Passed to Equal.checkDoubleEqual whenever a type 1 value is compared; it stays null unless
	 * setDeviation is called.
	 */
	private Double deviation;	
	
	/**
	 * 默认构造函数
	 */
	public NotEqual() {
		this(false);
	}
	
	/**
	 * 不等于操作实例构造
	 * 
	 * @param ignoreNull 是否忽略空值
	 */
	public NotEqual(boolean ignoreNull) {
		sign = SIGN;
		title = "不等于";
		priority = Priority.Compare;
		this.ignoreNull = ignoreNull;
	}
	
	public String getSignTitle() {
		return "≠";
	}
	
	/**
	 * Every accepted pair, including any pair with 16, yields 4; checkResultType differs by
	 * keeping 16.
	 */
	public int getResultType(int data1Type, int data2Type, DataManager dataManager) {
		switch (data1Type) {
		case 1:
		case 3:
		case 14:
			switch (data2Type) {
			case 1:
			case 3:
			case 7:
			case 14:
				return 4;
			case 16:
				return 4;
			}
			return 15;
		case 2:
			switch (data2Type) {
			case 2:
			case 7:
				return 4;
			case 16:
				return 4;
			}
			return 15;
		case 4:
			switch (data2Type) {
			case 4:
			case 7:
				return 4;
			case 16:
				return 4;
			}
			return 15;
		case 5:
		case 6:
			switch (data2Type) {
			case 5:
			case 6:
			case 7:
				return 4;
			case 16:
				return 4;
			}
			return 15;
		case 7:
			switch (data2Type) {
			case 16:
				return 4;
			}
			return 4;
		case 16:
			return 4;
		default:
			return 15;
		}
	}
	
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		int data1Type = operand1.getResultType();
		int data2Type = operand2.getResultType();
		switch (data1Type) {
		case 1:
		case 3:
		case 14:
			switch (data2Type) {
			case 1:
			case 3:
			case 7:
			case 14:
				return 4;
			case 16:
				return 16;
			}
			return 15;
		case 2:
			switch (data2Type) {
			case 2:
			case 7:
				return 4;
			case 16:
				return 16;
			}
			return 15;
		case 4:
			switch (data2Type) {
			case 4:
			case 7:
				return 4;
			case 16:
				return 16;
			}
			return 15;
		case 5:
		case 6:
			switch (data2Type) {
			case 5:
			case 6:
			case 7:
				return 4;
			case 16:
				return 16;
			}
			return 15;
		case 7:
			switch (data2Type) {
			case 16:
				return 16;
			}
			return 4;
		case 16:
			return 16;
		default:
			return 15;
		}
	}
	
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dataManager) throws ExpressionException {
		if (data1 == null || data2 == null)
			throw new IllegalArgumentException("不等于比较的两个操作数都不能为空");

		// 操作数带有比较器时由比较器判断
		if (data1.comparator != null || data2.comparator != null) {
			// The comparator path ignores both ignoreNull and nullness. An IOperationComparator is
			// given operation code 0 and its boolean is used directly; for any other comparator, a
			// non-zero compare result means not equal.
			IComparator<Object> cp = getCommonComparator(data1.comparator,
					data2.comparator);
			if (cp instanceof IOperationComparator)
				return ((IOperationComparator) cp).compare(
						0, data1.getAsObject(),
						data2.getAsObject()) ? BoolData.TRUE : BoolData.FALSE;
			else
				return cp.compare(data1.getAsObject(), data2.getAsObject()) != 0 ? BoolData.TRUE : BoolData.FALSE;
		} else if (ignoreNull && (data1.isNull || data2.isNull))
			return BoolData.NULL;
		
		// Without a comparator and with ignoreNull false, null operands go on to the comparisons
		// below.
		int data2Type = data2.dataType;
		// 未匹配的类型组合依次落入后续分支继续判断
		switch (data1.dataType) {
		case 4:
			switch (data2Type) {
			case 2:
			case 4:
				if (data1.compareTo(data2) != 0)
					return BoolData.TRUE;
				return BoolData.FALSE;
			}
		case 3:
		case 14:
			switch (data2Type) {
			case 1:
				return (!Equal.checkDoubleEqual(data1, data2, deviation) ? BoolData.TRUE : BoolData.FALSE);
			case 2:
			case 3:
			case 14:
				if (data1.compareTo(data2) != 0)
					return BoolData.TRUE;
				return BoolData.FALSE;
			}
		case 1:
			switch (data2Type) {
			case 1:
			case 2:
			case 3:
			case 14:
				return (!Equal.checkDoubleEqual(data1, data2, deviation) ? BoolData.TRUE : BoolData.FALSE);
			}
		case 5:
		case 6:
			switch (data2Type) {
			case 2:
			case 5:
			case 6:
				if (data1.compareTo(data2) != 0)
					return BoolData.TRUE;
				return BoolData.FALSE;
			}
		case 2:
			switch (data2Type) {
			case 1:
				return (!Equal.checkDoubleEqual(data1, data2, deviation) ? BoolData.TRUE : BoolData.FALSE);
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 14:
				if (data1.compareTo(data2) != 0)
					return BoolData.TRUE;
				return BoolData.FALSE;
			}
		case 7:
			// A type 7 left operand compares its object with any right operand, as the reversed
			// order does.
			switch (data1.dataType == 7 ? 7 : data2Type) {
			case 7:
				Object o1 = data1.getAsObject();
				Object o2 = data2.getAsObject();
				// Null-safe equality: two null objects count as equal, so != returns FALSE for
				// them.
				boolean equal = o1 != null ? o1.equals(o2) : o2 == null;				
				return (equal ? BoolData.FALSE : BoolData.TRUE);
			}
			break;
		}
		return ErrorData.ERROR;
	}
	
	public String getJavaIsNullSign() {
		return "&&";
	}
	
	public boolean canConvertToSQL(int dbType) {
		return true;
	}
	
	public void generateSQLExpression(int dbType, StringBuffer builder, boolean alone, Node operand1, Node operand2) throws ExpressionException {
		try {
			// A static left operand that evaluates to null or the empty string is handled first,
			// so when both operands qualify the left one wins; computeResult is called with null
			// here.
			if (operand1 instanceof StaticDataNode
					&& (operand1.computeResult(null).isNull || operand1.computeResult(null).equals(StringData.EMPTY))) {
				boolean isEmptyString = operand1.computeResult(null).equals(StringData.EMPTY);
				if (isEmptyString)
					builder.append(" (");
				operand2.generateSQLExpression(dbType, builder, alone);
				builder.append(" IS NOT NULL ");
				if (isEmptyString) {
					builder.append(" AND ");
					operand2.generateSQLExpression(dbType, builder, alone);
					// For an empty-string operand and a column c, the output is " (c IS NOT NULL
					// AND c <> '') ", so under SQL rules rows holding NULL or '' both fail the
					// test.
					builder.append(" <> '') ");
				}
			} else if (operand2 instanceof StaticDataNode
					&& (operand2.computeResult(null).isNull || operand2.computeResult(null).equals(StringData.EMPTY))) {
				boolean isEmptyString = operand2.computeResult(null).equals(StringData.EMPTY);
				if (isEmptyString)
					builder.append(" (");
				operand1.generateSQLExpression(dbType, builder, alone);
				builder.append(" IS NOT NULL ");
				if (isEmptyString) {
					builder.append(" AND ");
					operand1.generateSQLExpression(dbType, builder, alone);
					builder.append(" <> '') ");
				}
			} else { 
				operand1.generateSQLExpression(dbType, builder, alone);
				builder.append(" <> ");
				operand2.generateSQLExpression(dbType, builder, alone);
			}
		} catch (ExpressionException e) {
			// The failure is reported to the XSeriesMessageMonitor with its stack trace and then
			// rethrown unchanged.
			XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
			throw e;
		}
	}
	
	public Double getDeviation() {
		return deviation;
	}
	
	public void setDeviation(Double deviation) {
		this.deviation = deviation;
	}
}
