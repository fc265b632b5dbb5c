/*
 * Implements the "<>" inequality operator in three stages: parse-time type checking
 * (checkResultType, reached through OperatorLink), evaluation of two data values (getResult), and
 * translation into an SQL fragment (generateSQLExpression). At evaluation time, operands that
 * carry a comparator are compared through their merged comparator. Otherwise a table of type pairs
 * picks one of three tests: a tolerance-based numeric check, compareTo, or object equality. The
 * deviation field is mutable state set through the IDeviatable methods and read by every numeric
 * check, so it should be set before evaluation. The ignoreNull flag is fixed at construction.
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
 * 缩写形式的“不等于”运算符“<>”
 * 
 */
public final class NotEqual1 extends Operator implements IDeviatable {
	/**
	 * Used as the operator's identity: Operator.equals and hashCode compare signs, and
	 * OperatorManager registers operators under the upper-cased sign, which leaves "<>" unchanged.
	 */
	public static final String SIGN = "<>";

	/**
	 * When true, getResult returns BoolData.NULL as soon as either operand is null, but only on
	 * the path where neither operand has a comparator.
	 */
	private final boolean ignoreNull;
	/**
	 * Tolerance handed to Equal.checkDoubleEqual. A null value is passed on as it is, and the
	 * field plays no part in compareTo, object or comparator comparisons.
	 */
	private Double deviation;

	/**
	 * 默认情况下不忽略Null值
	 */
	public NotEqual1() {
		this(false);
	}

	public NotEqual1(boolean ignoreNull) {
		this.sign = SIGN;
		this.title = "不等于";
		this.priority = Priority.Compare;
		this.ignoreNull = ignoreNull;
	}

	@Override
	public String getSignTitle() {
		// Returns the Unicode not-equal character for display, instead of the text title that the
		// base class would return.
		return "\u2260";
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#getResultType(int, int, DataManager)
	 */
	@Override
	public int getResultType(int data1Type, int data2Type, DataManager dm) {
		// 4：布尔结果；15：操作符与操作数不匹配
		switch (data1Type) {
		// Uses the same type groups as checkResultType, except that an operand of type 16 still
		// yields 4, so the result here is always 4 or 15; for example (2, 16) gives 4 here but 16
		// in checkResultType.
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
			default:
				return 15;
			}
		case 2:
			switch (data2Type) {
			case 2:
			case 7:
				return 4;
			case 16:
				return 4;
			default:
				return 15;
			}
		case 4:
			switch (data2Type) {
			case 4:
			case 7:
				return 4;
			case 16:
				return 4;
			default:
				return 15;
			}
		case 5:
		case 6:
			switch (data2Type) {
			case 5:
			case 6:
			case 7:
				return 4;
			case 16:
				return 4;
			default:
				return 15;
			}
		// A type 7 first operand accepts any second type, and every group above also accepts 7 as
		// the second type.
		case 7:
			return 4;
		case 16:
			return 4;
		default:
			return 15;
		}
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#checkResultType(com.cyvonia.expression.nodes.Node,
	 * com.cyvonia.expression.nodes.Node, com.cyvonia.expression.parsing.ParseContext)
	 */
	@Override
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		int data1Type, data2Type;

		// Works only from the result types that the operand nodes report, not from runtime values.
		data1Type = operand1.getResultType();
		data2Type = operand2.getResultType();

		// 16：操作数的类型无法判定
		switch (data1Type) {
		// Types 1, 3 and 14 are interchangeable here, as are 5 and 6. A known first type paired
		// with 16 returns 16, so OperatorLink reports an undetermined type instead of a mismatch.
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
			default:
				return 15;
			}
		case 2:
			switch (data2Type) {
			case 2:
			case 7:
				return 4;
			case 16:
				return 16;
			default:
				return 15;
			}
		case 4:
			switch (data2Type) {
			case 4:
			case 7:
				return 4;
			case 16:
				return 16;
			default:
				return 15;
			}
		case 5:
		case 6:
			switch (data2Type) {
			case 5:
			case 6:
			case 7:
				return 4;
			case 16:
				return 16;
			default:
				return 15;
			}
		// A type 7 first operand matches every second type except 16, which stays undetermined.
		case 7:
			switch (data2Type) {
			case 16:
				return 16;
			default:
				return 4;
			}
		case 16:
			return 16;
		default:
			return 15;
		}
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#getResult(AbstractData, AbstractData, DataManager)
	 */
	@Override
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
		// Both arguments must be real references; a null value inside the expression is
		// represented by the isNull flag, not by a null reference.
		if ((data1 != null) && (data2 != null)) {
			// The type table is used only when neither side has a comparator; a comparator on
			// either side sends evaluation to the else branch.
			if ((data1.comparator == null) && (data2.comparator == null)) {
				// This check runs before the type dispatch, so with ignoreNull even an unsupported
				// type pair yields BoolData.NULL rather than ErrorData.ERROR.
				if (ignoreNull && (data1.isNull || data2.isNull)) {
					return BoolData.NULL;
				}

				int data2Type = data2.dataType;
				// Type 7 on either side compares the two objects, as NotEqual and Equal do.
				switch (data2Type == 7 ? 7 : data1.dataType) {
				// Type 1 on the left always uses the tolerance check; for example (1, 2) goes
				// through checkDoubleEqual, while (2, 3) below uses compareTo.
				case 1:
					switch (data2Type) {
					case 1:
					case 2:
					case 3:
					case 14:
						return (!Equal.checkDoubleEqual(data1, data2, deviation)) ? BoolData.TRUE : BoolData.FALSE;
					// Unsupported pairs return ErrorData.ERROR instead of throwing, so the failure
					// travels on as a data value.
					default:
						return ErrorData.ERROR;
					}
				// Type 2 is compared numerically only against type 1; against 2, 3, 4, 5, 6 or 14
				// the result is whether compareTo is non-zero.
				case 2:
					switch (data2Type) {
					case 1:
						return (!Equal.checkDoubleEqual(data1, data2, deviation)) ? BoolData.TRUE : BoolData.FALSE;
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 14:
						return (data1.compareTo(data2) != 0) ? BoolData.TRUE : BoolData.FALSE;
					default:
						return ErrorData.ERROR;
					}
				case 3:
				case 14:
					switch (data2Type) {
					case 1:
						return (!Equal.checkDoubleEqual(data1, data2, deviation)) ? BoolData.TRUE : BoolData.FALSE;
					case 2:
					case 3:
					case 14:
						return (data1.compareTo(data2) != 0) ? BoolData.TRUE : BoolData.FALSE;
					default:
						return ErrorData.ERROR;
					}
				case 4:
					switch (data2Type) {
					case 2:
					case 4:
						return (data1.compareTo(data2) != 0) ? BoolData.TRUE : BoolData.FALSE;
					default:
						return ErrorData.ERROR;
					}
				case 5:
				case 6:
					switch (data2Type) {
					case 2:
					case 5:
					case 6:
						return (data1.compareTo(data2) != 0) ? BoolData.TRUE : BoolData.FALSE;
					default:
						return ErrorData.ERROR;
					}
				case 7:
					switch (data1.dataType == 7 ? 7 : data2Type) {
					case 7: {
						Object o1 = data1.getAsObject();
						Object o2 = data2.getAsObject();
						// The inequality test is null-aware: two nulls are equal (FALSE), a null
						// and a non-null differ (TRUE), and otherwise o1.equals(o2) decides.
						return (o1 != null ? !o1.equals(o2) : o2 != null) ? BoolData.TRUE : BoolData.FALSE;
					}
					default:
						return ErrorData.ERROR;
					}
				default:
					return ErrorData.ERROR;
				}
			} else {
				@SuppressWarnings("unchecked")
				IComparator<Object> cp = getCommonComparator(data1.comparator, data2.comparator);
				// An IOperationComparator is called with 0 and its boolean answer becomes the
				// result directly; for a plain comparator, any non-zero result means not equal.
				if (cp instanceof IOperationComparator) {
					return ((IOperationComparator) cp).compare(0,
							data1.getAsObject(), data2.getAsObject()) ? BoolData.TRUE : BoolData.FALSE;
				} else {
					return (cp.compare(data1.getAsObject(), data2.getAsObject()) != 0) ? BoolData.TRUE : BoolData.FALSE;
				}
			}
		} else {
			throw new IllegalArgumentException("不等于比较的两个操作数都不能为空");
		}
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#getJavaSign()
	 */
	@Override
	public String getJavaSign() {
		// The Java translation uses "!=" because "<>" is not a Java operator.
		return "!=";
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#getJavaIsNullSign()
	 */
	@Override
	public String getJavaIsNullSign() {
		return "&&";
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#canConvertToSQL(int)
	 */
	@Override
	public boolean canConvertToSQL(int databaseType) {
		return true;
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#generateSQLExpression(int, StringBuffer, boolean,
	 * com.cyvonia.expression.nodes.Node, com.cyvonia.expression.nodes.Node)
	 */
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, Node operand1,
			Node operand2) throws ExpressionException {
		try {
			// A static operand that holds null or the empty string is not compared with SQL "<>";
			// instead the other operand is tested with IS NOT NULL. For the empty string the
			// output is " (x IS NOT NULL  AND x <> '') ", and for null it is just "x IS NOT NULL
			// ".
			if (operand1 instanceof StaticDataNode
					&& (operand1.computeResult(null).isNull || operand1.computeResult(null).equals(StringData.EMPTY))) {
				boolean isEmptyString = operand1.computeResult(null).equals(StringData.EMPTY);
				if (isEmptyString) {
					sqlBuffer.append(" (");
				}
				operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				sqlBuffer.append(" IS NOT NULL ");
				if (isEmptyString) {
					sqlBuffer.append(" AND ");
					operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
					sqlBuffer.append(" <> '') ");
				}
			} else if (operand2 instanceof StaticDataNode && (operand2.computeResult(null).isNull
					|| operand2.computeResult(null).equals(StringData.EMPTY))) {
				boolean isEmptyString = operand2.computeResult(null).equals(StringData.EMPTY);
				if (isEmptyString) {
					sqlBuffer.append(" (");
				}
				operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				sqlBuffer.append(" IS NOT NULL ");
				if (isEmptyString) {
					sqlBuffer.append(" AND ");
					operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
					sqlBuffer.append(" <> '') ");
				}
			} else {
				// In the ordinary case, plain SQL "<>" is written between the two operand
				// expressions, with no parentheses added.
				operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				sqlBuffer.append(" <> ");
				operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			}
		} catch (ExpressionException ex) {
			// A failure is reported to the monitor and passed on, so no caller uses the partial
			// expression left in sqlBuffer.
			XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(ex, null), this);
			throw ex;
		}
	}

	@Override
	public Double getDeviation() {
		return deviation;
	}

	@Override
	public void setDeviation(Double deviation) {
		// The value is not validated; null is stored and later passed to checkDoubleEqual.
		this.deviation = deviation;
	}
}
