/*
 * Holds one fixed AbstractData value as a leaf of the expression tree; OperatorNode.optimize
 * creates one when it folds a static subtree. Every output path reads that single value.
 * Evaluation returns it as is, and Java generation assigns it with a false null flag. SQL
 * generation writes a literal shaped by the value's type code and the database type, and build
 * writes it back as expression text. Equality and hashing go by the value alone, so nodes with
 * equal values are equal whatever their tokens.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.tosql.DatabaseType;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.util.DateUtil;

import java.io.PrintWriter;

/**
 * <p>Title: 静态数据节点</p>
 */
public class StaticDataNode extends Node {
	/**
	 * <p>布尔常量TRUE</p>
	 */
	public static final StaticDataNode BOOL_TRUE = new StaticDataNode(Token.Empty, BoolData.TRUE);
	
	/**
	 * 空字符串
	 */
	public static final StaticDataNode NULL_STRING = new StaticDataNode(Token.Empty, StringData.NULL);
	
	/**
	 * Its dataType code drives getResultType and the choices made by each code generator.
	 */
	protected AbstractData staticValue;

	public StaticDataNode(Token token, AbstractData staticValue) {
		super(token);
		this.staticValue = staticValue;
	}

	@Override
	public int getResultType() {
		return this.staticValue.dataType;
	}

	/* (non-Javadoc)
	 * 取得静态数据
	 */
	public AbstractData getStaticData() {
		return this.staticValue;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		return this.staticValue;
	}

	@Override
	public void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
		// For result id 4 this writes v4 = <value>; n4 = false;, with string values wrapped in
		// quotes; the null flag is written as false for every value.
		boolean isString = this.staticValue.dataType == 2;
		
		writer.print("v"); //$NON-NLS-1$
		writer.print(resultID);
		writer.print(" = "); //$NON-NLS-1$
		if (isString) {
			writer.print("\""); //$NON-NLS-1$
			// Backslashes, quotes and line breaks are escaped so the literal stays valid Java.
			writer.print(this.staticValue.getAsString().replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\n", "\\n").replace("\r", "\\r"));
		} else {
			writer.print(this.staticValue.getAsString());
		}
		if (isString) {
			writer.print("\""); //$NON-NLS-1$
		}
		writer.print("; "); //$NON-NLS-1$
		writer.print("n"); //$NON-NLS-1$
		writer.print(resultID);
		writer.print(" = "); //$NON-NLS-1$
		writer.print("false;\n"); //$NON-NLS-1$
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		// Only the six listed type codes convert; any other code, including code 6, which build
		// can print, keeps the node out of SQL.
		switch (this.staticValue.dataType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 14:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) {
		// A null value of any type becomes the SQL keyword null before its type code is examined.
		if(staticValue.isNull) {
			sqlBuffer.append("null"); //$NON-NLS-1$
			return;
		}
		switch (this.staticValue.dataType) {
		case 1:
		case 3:
		case 14:
			if (staticValue.isNull) {
				sqlBuffer.append("0"); //$NON-NLS-1$
			} else {
				sqlBuffer.append(this.staticValue.getAsString());
			}
			return;
		case 2:
			// Quoting is left to DatabaseType.appendSQLString for the given database type.
			DatabaseType.appendSQLString(databaseType, sqlBuffer, this.staticValue.getAsString());
			return;
		case 5:
			// Date literal syntax depends on the database type. Any type other than Oracle to
			// MySQL breaks out of the switch and throws.
			switch(databaseType) {
			case DatabaseType.Oracle:
				sqlBuffer.append("TO_DATE("); //$NON-NLS-1$
				DatabaseType.appendSQLString(databaseType, sqlBuffer, this.staticValue.getAsString());
				sqlBuffer.append(", 'yyyy-mm-dd')"); //$NON-NLS-1$
				return;
			case DatabaseType.DB2:
				sqlBuffer.append("DATE("); //$NON-NLS-1$
				DatabaseType.appendSQLString(databaseType, sqlBuffer, this.staticValue.getAsString());
				sqlBuffer.append(")"); //$NON-NLS-1$
				return;
			case DatabaseType.SQLServer:
			case DatabaseType.MySQL:
				sqlBuffer.append("CAST("); //$NON-NLS-1$
				DatabaseType.appendSQLString(databaseType, sqlBuffer, this.staticValue.getAsString());
				sqlBuffer.append(" AS DATE)"); //$NON-NLS-1$
				return;
			}
			break;
		case 4:
			try {
				// If reading the value as a boolean throws DataTypeError, nothing is appended and
				// the method still returns normally.
				sqlBuffer.append(staticValue.getAsBool() ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (DataTypeError ignore) {
			}
			return;
		}
		// Reached for type codes without a case above, and for a date under a database type the
		// inner switch does not list.
		throw new UnsupportedOperationException("常量类型不能转换成SQL"); //$NON-NLS-1$
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		// The translator may render the value itself. Otherwise null prints NULL, codes 1 and 14
		// go through getAsFloat, strings go in double quotes, booleans become TRUE or FALSE and
		// dates go in single quotes through DateUtil; other codes append nothing.
		if (!translator.translate(buffer, this.staticValue)) {
			if (staticValue.isNull) {
				buffer.append("NULL"); //$NON-NLS-1$
			} else {
				switch (this.staticValue.dataType) {
				case 1:
				case 14:
					buffer.append(this.staticValue.getAsFloat());
					break;
				case 3:
					buffer.append(this.staticValue.getAsInt());
					break;
				case 2:
					buffer.append('"').append(this.staticValue.getAsString()).append('"');
					break;
				case 4:
					buffer.append(this.staticValue.getAsBool() ? "TRUE" : "FALSE"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 5:
				case 6:
					buffer.append('\'').append(DateUtil.convertDateToString1(staticValue.getAsDateObj())).append('\'');
					break;
				}
			}
		}
	}
	
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		// A leaf has no children, so the exit hook follows the enter hook directly when enter
		// returns non-null.
		TResult result = visitor.enterStaticDataNode(this, parentResult, data);
		if (result != null) {
			return visitor.exitStaticDataNode(this, parentResult, result, data);
		} else {
			return result;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Only the static values are compared; tokens play no part.
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StaticDataNode)) {
			return false;
		}
		return ((StaticDataNode)obj).staticValue.equals(this.staticValue);
	}

	@Override
	public int hashCode() {
		// Equal nodes have equal static values, so they hash alike.
		return this.staticValue.hashCode();
	}
}
