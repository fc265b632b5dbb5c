/*
 * Holds a Function together with its parameter nodes, and evaluates, types, numbers, translates
 * and turns the call into SQL or Java source by handing the parameters to that function. When a
 * replacement node is set, most of these operations forward to it instead and the function and
 * parameters are bypassed. Parameters must be set before use, since most methods read the list
 * directly. An omitted parameter is the shared VoidNode.VOID, and trailing omittable ones are
 * dropped when building text or Java source; without dynamic data, optimize folds the call into a
 * static value.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.types.IntValue;
import com.cyvonia.xlib.IDisposable;

import java.io.PrintWriter;

/**
 * @remark
 * 函数的运算类
 * 包含了函数和函数的输入参数
 * 可以直接将参数传入到函数计算 {@link com.cyvonia.expression.functions.Function
 * Function} 的 callFunction 方法来取得计算结果
 */
public class FunctionNode extends Node {
    /**
     * When not null, typing, evaluation, child access, numbering, SQL, building, optimizing and
     * visiting forward here. releaseParsingInfo and dispose handle both this node and its own
     * parameters, while calcTest and the Java code generation still use the function.
     */
    private Node replacement;
    private Function function;
    private String functionFormula;
    protected NodeList parameters;

    public FunctionNode(Token _token, Function _function) {
        super(_token);
        this.function = _function;
    }
    
    public String getFunctionFormula() {
		return this.functionFormula;
    }
    
    public void setFunctionFormula(String formula) {
    	this.functionFormula = formula;
    }

    /**
     * 返回用于计算的Function类
     */
    public Function getFunction() {
        return this.function;
    }
    
    /**
     * 返回该函数传入的参数
     * 
     * @return NodeList
     */
    public NodeList getParameters() {
        return this.parameters;
    }
    
	/**
	 * 函数的输入参数
	 * 
	 * @param value NodeList
	 */
	public void setParameters(NodeList value) {
		this.parameters = value;
	}
    
	@Override
	public boolean hasRowValue() {
		if (replacement != null) {
			return this.replacement.hasRowValue();
		}
		// A stateful function makes the node depend on the row even when its parameters are
		// constant.
		if (this.function.isStateful()) {
			return true;
		}
		if (super.hasRowValue()) {
			return true;
		}
		return false;
	}
    
	@Override
	public boolean hasDynamicDataNode() {
		if (replacement != null) {
			return this.replacement.hasDynamicDataNode();
		}
		if (this.function.isDynamicResult()) {
			return true;
		}
		if (super.hasDynamicDataNode()) {
			return true;
		}
		return false;
	}
    
	@Override
	public int getResultType() {
		if (replacement != null) {
			return replacement.getResultType();
		}
		// The function decides the result type from the parameter nodes, so the same function can
		// give different types at different call sites.
		return this.function.judgeResultType(this.parameters);
	}
    
	/**
     * 使用context环境计算函数的值
     * @param context 表示计算的环境
     */
	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		if (replacement != null) {
			return replacement.computeResult(context);
		} else {
			return this.function.callFunction(context, this.parameters);
		}
	}
	
	@Override
	public int getChildCount() {
		if (replacement != null) {
			return replacement.getChildCount();
		} else {
			return this.parameters.size();
		}
	}
	
	@Override
	public Node getChild(int index) {
		if (replacement != null) {
			return replacement.getChild(index);
		} else {
			return this.parameters.get(index);
		}
	}

	/**
	 * 在解析表达式时指定FunctionNode的ID，以便于FunctionNode运算过程中用于交换数据
	 */
	@Override
	protected void generateID(IntValue idSeed) {
		if (replacement != null) {
			replacement.generateID(idSeed);
			return;
		}
		// Numbering is pre-order: with the seed at 4 this node becomes "5" and its first parameter
		// numbers from 5 on. With a replacement, only the replacement is numbered and this node's
		// id is left as it was.
		idSeed.value++;
		this.id = Integer.toString(idSeed.value);
		if (this.parameters != null) {
			for (int i = 0, count = this.parameters.size(); i < count; i++) {
				Node parameter = this.parameters.get(i);
				parameter.generateID(idSeed);
			}
		}
	}
	
	/**
	 * 释放解析过程中分配的临时对象
	 */
	@Override
	public void releaseParsingInfo() {
		if (replacement != null) {
			replacement.releaseParsingInfo();
		}
		this.token = null;
		// Parameters are processed even when a replacement is set; a dynamic data parameter is
		// released before being swapped for its running agent.
		if (this.parameters != null) {
			for (int i = 0, count = this.parameters.size(); i < count; i++) {
				Node parameter = this.parameters.get(i);
				parameter.releaseParsingInfo();
				if (parameter instanceof DynamicDataNode) {
					this.parameters.replace(i, ((DynamicDataNode) parameter).getRunningAgent());
				}
			}
		}
	}
    
	@Override
	public void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
		// Each parameter gets a value variable v<id> and a null flag n<id> declared before its own
		// code. Trailing omitted parameters are left out, as in build, and the function's shorter
		// static forms are called. An omitted middle parameter gets no variable: it is passed as
		// not null, with the value that callFunction makes of VoidData.VOID.
		int count = getGivenParameterCount();
		for (int i = 0; i < count; i++) {
			Node param = this.parameters.get(i);
			if (param == VoidNode.VOID) {
				continue;
			}
			writer.print(DataType.getRawType(param.getResultType()));
			writer.print("  v");
			writer.print(param.getID());
			writer.print(";");
			writer.print("boolean  n");
			writer.print(param.getID());
			writer.print(";\n");
			param.generateJavaCode(writer, param.getID(), isAssign);
		}
		// When getResultType is 0, the call is written as a bare statement with no null check or
		// assignment. Otherwise, for result id 3 and parameters 4 and 5, the output is n3 =
		// F.isNullResult(n4,n5); if (!n3) { v3 = F.callFunction(v4,v5); } else { v3 = default; },
		// where F is the function's class name.
		boolean hasResult = this.getResultType() != 0;
		if (hasResult) {
			writer.print("n");
			writer.print(resultID);
			writer.print(" = ");
			writer.print(this.function.getClass().getName());
			writer.print(".isNullResult(");
			for (int i = 0; i < count; i++) {
				writer.print(this.parameters.get(i) == VoidNode.VOID ? "false" : "n" + this.parameters.get(i).getID());
				if (i < count - 1){
					writer.print(',');
				}
			}
			writer.print(");\n");
			writer.print("if (!n");
			writer.print(resultID);
			writer.print(") {\n");
			writer.print("v");
			writer.print(resultID);
			writer.print(" = ");
		}
		writer.print(this.function.getClass().getName());
		writer.print(".callFunction(");
		for (int i = 0; i < count; i++) {
			writer.print(this.parameters.get(i) == VoidNode.VOID ? getOmittedValue(i) : "v" + this.parameters.get(i).getID());
			if (i < count - 1){
				writer.print(',');
			}
		}
		writer.print(");\n");
		if (hasResult) {
			writer.print("} else {\n");
			writer.print("v");
			writer.print(resultID);
			writer.print(" = ");
			writer.print(DataType.getRawDefault(getResultType()));
			writer.print(";\n");
			writer.print("}\n");
		}
	}

	/**
	 * 省略的中间参数传给静态方法的值：数值、日期、逻辑类型为缺省值（如0，表示不调整），
	 * 其他类型为null（如MoneyStr的null表示不输出前缀）
	 */
	private String getOmittedValue(int index) {
		// A raw type name starting with a lowercase letter gets DataType's raw default; any other
		// name X gets the text (X) null, so the argument keeps a definite type in the generated
		// call.
		int dataType = this.function.getParameter(index).dataType;
		String rawType = DataType.getRawType(dataType);
		return Character.isLowerCase(rawType.charAt(0)) ? DataType.getRawDefault(dataType) : "(" + rawType + ") null";
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		if (replacement != null) {
			return replacement.canConvertToSQL(databaseType);
		}
		// The function and every parameter, omitted ones included, must each support the database
		// type.
		if (!this.function.canConvertToSQL(databaseType)) {
			return false;
		}
		for (int i = 0; i < this.parameters.size(); i++) {
			if (!this.parameters.get(i).canConvertToSQL(databaseType)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) throws ExpressionException {
		if (replacement != null) {
			replacement.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			return;
		}
		this.function.generateSQLExpression(databaseType, sqlBuffer, isAssign, this.parameters);
	}
	
	@Override
	public void generateEvalSQLExpression(int databaseType, StringBuffer sqlBuffer) throws ExpressionException {
		if (replacement != null) {
			replacement.generateEvalSQLExpression(databaseType, sqlBuffer);
			return;
		}
		// A type-4 result is wrapped in CASE WHEN ... THEN 1 ELSE 0 END so that the evaluated SQL
		// gives 1 or 0.
		if (this.getResultType() == 4) {
			sqlBuffer.append("CASE WHEN ");
			super.generateEvalSQLExpression(databaseType, sqlBuffer);
			sqlBuffer.append(" THEN 1 ELSE 0 END");
		} else {
			super.generateEvalSQLExpression(databaseType, sqlBuffer);
		}
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (replacement != null) {
			replacement.build(buffer, translator);
			return;
		}
		// The translator may render the whole call; otherwise the name and the given parameters
		// are written. For example, with parameters [x, VOID, VOID] and both trailing ones
		// omittable, the text is name(x).
		if (!translator.translate(buffer, this)) {
			buffer.append(this.function.getName()).append('(');
			// 末尾可省略的空参数不输出
			int last = getGivenParameterCount() - 1;
			boolean needComma = false;
			for (int i = 0; i <= last; i++) {
				if (needComma) {
					buffer.append(", ");
				}
				this.parameters.get(i).build(buffer, translator);
				needComma = true;
			}
			buffer.append(')');
		}
	}

	/**
	 * @return 参数个数，不计末尾可省略的空参数
	 */
	private int getGivenParameterCount() {
		int count = this.parameters.size();
		// Stops at the first parameter that is given or cannot be omitted: for [x, VOID, VOID] the
		// count is 2 when index 1 cannot be omitted, and 1 when both trailing ones can.
		while ((count > 0) && (this.parameters.get(count - 1) == VoidNode.VOID) && (this.function.getParameter(count - 1).canOmit)) {
			count--;
		}
		return count;
	}

	@Override
	public Node optimize(DataContext context) throws ExpressionException {
		if (replacement != null) {
			return replacement.optimize(context);
		}
		// Without dynamic data, the call is evaluated now with the given context and replaced by a
		// static node carrying this token.
		return this.hasDynamicDataNode() ? this : new StaticDataNode(this.getToken(), this.computeResult(context));
	}

	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		if (replacement != null) {
			return replacement.accept(visitor, parentResult, data);
		}
		TResult result = visitor.enterFunctionNode(this, parentResult, data);
		// A null from enterFunctionNode skips the parameters and exitFunctionNode and is returned
		// as is.
		if (result != null) {
			for (int i = 0; i < this.parameters.size(); i++) {
				this.parameters.get(i).accept(visitor, result, data);
			}
			return visitor.exitFunctionNode(this, parentResult, result, data);
		}
		return result;
	}
	
	public Node getReplacement() {
		return replacement;
	}

	public void setReplacement(Node replacement) {
		this.replacement = replacement;
	}

	@Override
	public void dispose() {
		if (this.replacement != null) {
			this.replacement.dispose();
		}
		if (this.parameters != null) {
			if (this.parameters._Nodes != null) {
				// Parameters are disposed from last to first through the list's backing _Nodes,
				// then the list is emptied and dropped; a null function is what isDisposed checks.
				for (int i = this.parameters._Nodes.size() - 1; i >= 0; i--) {
					Object obj = this.parameters._Nodes.get(i);
					if (obj instanceof IDisposable) {
						((IDisposable) obj).dispose();
					}
				}
				this.parameters._Nodes.clear();
			}
			this.parameters = null;
		}
		this.function = null;
		this.functionFormula = null;
	}

	@Override
	public boolean isDisposed() {
		if (this.function == null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean calcTest() {
		// Expression.calcTestWrite treats a function call as a write when this returns true.
		return this.function.calcTest();
	}
}
