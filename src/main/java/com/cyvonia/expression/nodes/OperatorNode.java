/*
 * Represents one operator applied to a left and a right operand node. It carries that pair through
 * type checking at parse time, evaluation against a DataContext, constant folding, Java source and
 * SQL generation, text rebuilding and visitor walks. The Operator decides result types, values,
 * signs and SQL. This node chooses between assignment and ordinary evaluation, fixes the order in
 * which operands run and writes the glue code around them. The DataManager held here is handed to
 * the operator on getResultType and getResult calls.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.Assignable;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.FieldQueryInfo;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DefaultDataManager;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.operators.IDeviatable;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.operators.OperatorLink;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.types.IntValue;

import java.io.PrintWriter;

public class OperatorNode extends Node {
	
	/**
	 * 运算符
	 */
	protected Operator operator;
	
	/**
	 * 操作对象1
	 */
	private Node operand1;
	
	/**
	 * 操作对象2
	 */
	private Node operand2;

	/**
	 * 数据管理器
	 */
	private DataManager dm;
	
	/**
	 * 初始化
	 * @param token 词项
	 * @param operator 运算符
	 */
	public OperatorNode(Token token, Operator operator) {
		super(token);
		// Without an explicit manager, the default from DefaultDataManager is used. The
		// operand-less constructors leave both operands null, so setOperand must run before
		// evaluation, code generation or tree walks.
		this.dm = DefaultDataManager.getDefault();
		this.operator = operator;
	}

	/**
	 * 初始化
	 * @param token 词项
	 * @param operator 运算符
	 * @param operand1 操作对象1
	 * @param operand2 操作对象2
	 */
	public OperatorNode(Token token, Operator operator, Node operand1, Node operand2) {
		super(token);
		this.dm = DefaultDataManager.getDefault();
		this.operator = operator;
		// Setting operands here also merges both operand tokens into this node's token.
		this.setOperand(operand1, operand2);
	}

	/**
	 * 初始化
	 * @param token 词项
	 * @param operator 运算符
	 * @param dm 数据管理器
	 */
	public OperatorNode(Token token, Operator operator, DataManager dm) {
		super(token);
		this.dm = dm;
		this.operator = operator;
	}

	/**
	 * 初始化
	 * @param token 词项
	 * @param operator 运算符
	 * @param dm 数据管理器
	 * @param operand1 操作对象1
	 * @param operand2 操作对象2
	 */
	public OperatorNode(Token token, Operator operator, DataManager dm, Node operand1, Node operand2) {
		super(token);
		this.dm = dm;
		this.operator = operator;
		this.setOperand(operand1, operand2);
	}

	/**
	 * 获取数据管理器
	 * @return 数据管理器
	 */
	public DataManager getDataManager() {
		return this.dm;
	}
	
	/**
	 * 设置数据管理器
	 * @param dm 要设置的数据管理器
	 */
	public void setDataManager(DataManager dm) {
		this.dm = dm;
	}

	/**
	 * 获取运算符
	 * @return 运算符
	 */
	public Operator getOperator() {
		return this.operator;
	}

	/**
	 * 获取操作对象1
	 * @return 操作对象1
	 */
	public Node getOperand1() {
		return this.operand1;
	}

	/**
	 * 获取操作对象2
	 * @return 操作对象2
	 */
	public Node getOperand2() {
		return this.operand2;
	}

	/**
	 * 设置操作对象
	 * @param operand1 操作对象1
	 * @param operand2 操作对象2
	 */
	public void setOperand(Node operand1, Node operand2) {
		// Neither operand may be null, since each one's token is read and merged into this node's
		// token.
		this.operand1 = operand1;
		this.operand2 = operand2;
		this.getToken().union(operand1.getToken());
		this.getToken().union(operand2.getToken());
	}

	/**
	 * Called at parse time; unlike getResultType, it gives the operator the operand nodes
	 * themselves and the parse context.
	 */
	public int checkResultType(ParseContext context) {
		int dataType = this.operator.checkResultType(operand1, operand2, context);
		// 动态类型需要在解析完成后再链接
		if (dataType == 16) {
			context.addLink(new OperatorLink(this));
		}
		return dataType;
	}

	@Override
	public int getResultType() {
		// Until both operands are set, a fixed fallback code is returned instead of asking the
		// operator.
		if (operand1 == null || operand2 == null) {
			return 15;
		}
		return this.operator.getResultType(
							operand1.getResultType(), operand2.getResultType(), this.dm);
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		// An assignment operator with an Assignable left side evaluates only the right operand,
		// stores it through the left one and yields VoidData.VOID. Any other case, including an
		// assignment operator whose left side is not Assignable, evaluates operand1 and then
		// operand2 and lets the operator combine them.
		if (this.operator.isAssign() && this.operand1 instanceof Assignable) {
			((Assignable)this.operand1).assignData(context, operand2.computeResult(context));
			return VoidData.VOID;
		} else {
			return this.operator.getResult(operand1.computeResult(context), 
					operand2.computeResult(context), this.dm);
		}
	}

	public boolean calcAssignTest() throws ExpressionException {
		// Returns false for non-assignment operators. For an assignment it returns true only when
		// the left operand is Assignable and passes assignTest; otherwise it throws an
		// ExpressionException located at the left operand's token.
		if (!this.operator.isAssign()) {
			return false;
		} else if (!(this.operand1 instanceof Assignable)) {
			throw new ExpressionException(this.operand1.getToken(), "不允许赋值");
		} else if (!((Assignable)this.operand1).assignTest()) {
			throw new ExpressionException(this.operand1.getToken(), "是只读数据");
		}
		return true;
	}

	public final FieldQueryInfo getWriteField() {
		// Non-null only for an assignment whose left side is both Assignable and a FieldDataNode.
		if (!this.operator.isAssign() || !(this.operand1 instanceof Assignable) || !(this.operand1 instanceof FieldDataNode)) {
			return null;
		}
		return ((FieldDataNode)this.operand1).getFieldQueryInfo();
	}

	@Override
	public int getChildCount() {
		// Both operand slots are counted even when one holds VoidNode.VOID; getChild returns null
		// for any index other than 0 and 1.
		return 2;
	}

	@Override
	public Node getChild(int index) {
		return index == 0 ? operand1 : (index == 1 ? operand2 : null);
	}

	@Override
	protected void generateID(IntValue idSeed) {
		// Pre-order numbering: with a seed of 0 this node gets id "1", then the seed keeps growing
		// through operand1's subtree before operand2's.
		idSeed.value ++;
		this.id = Integer.toString(idSeed.value);
		this.operand1.generateID(idSeed);
		this.operand2.generateID(idSeed);
	}
	
	@Override
	public void releaseParsingInfo() {
		// Each operand releases its own parsing info before a DynamicDataNode operand is replaced
		// by its running agent.
		this.token = null;
		this.operand1.releaseParsingInfo();
		if (this.operand1 instanceof DynamicDataNode) {
			this.operand1 = ((DynamicDataNode)this.operand1).getRunningAgent();
		}
		this.operand2.releaseParsingInfo();
		if (this.operand2 instanceof DynamicDataNode) {
			this.operand2 = ((DynamicDataNode)this.operand2).getRunningAgent();
		}
	}
	
	@Override
	public void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
		// The generated Java keeps a value variable v<id> and a null flag n<id> for each node. For
		// an assignment, the right operand's pair is declared and filled by its own code, and then
		// the left operand writes its code with isAssign true and the right operand's id as its
		// resultID.
		if (this.operator.isAssign() && this.operand1 instanceof Assignable) {
			writer.print(DataType.getRawType(this.operand2.getResultType()));
			writer.print("  v"); //$NON-NLS-1$
			writer.print(this.operand2.getID());
			writer.print(";"); //$NON-NLS-1$
			writer.print("boolean  n"); //$NON-NLS-1$
			writer.print(this.operand2.getID());
			writer.print(";\n"); //$NON-NLS-1$
			this.operand2.generateJavaCode(writer, this.operand2.getID(), isAssign);
			this.operand1.generateJavaCode(writer, this.operand2.getID(), true);
		} else {
			// Only operands the operator needs get a declared pair and their own code, written
			// before the combining lines.
			if (this.operator.needPrevOperand()) {
				writer.print(DataType.getRawType(this.operand1.getResultType()));
				writer.print("  v"); //$NON-NLS-1$
				writer.print(this.operand1.getID());
				writer.print(";"); //$NON-NLS-1$
				writer.print("boolean  n"); //$NON-NLS-1$
				writer.print(this.operand1.getID());
				writer.print(";\n"); //$NON-NLS-1$
				
				this.operand1.generateJavaCode(writer, this.operand1.getID(), isAssign);
			}
			if (this.operator.needSuccOperand()) {
				writer.print(DataType.getRawType(this.operand2.getResultType()));
				writer.print("  v"); //$NON-NLS-1$
				writer.print(this.operand2.getID());
				writer.print(";"); //$NON-NLS-1$
				writer.print("boolean  n"); //$NON-NLS-1$
				writer.print(this.operand2.getID());
				writer.print(";\n"); //$NON-NLS-1$
				
				this.operand2.generateJavaCode(writer, this.operand2.getID(), isAssign);
			}
			// For result id 5, operand ids 6 and 7 and null sign S from getJavaIsNullSign, this
			// writes n5 = n6 S n7;.
			writer.print("n"); //$NON-NLS-1$
			writer.print(resultID);
			writer.print(" = "); //$NON-NLS-1$
			
			if (this.operator.needPrevOperand()) {
				writer.print("n"); //$NON-NLS-1$
				writer.print(this.operand1.getID());
				writer.print(" "); //$NON-NLS-1$
			}
			writer.print(this.operator.getJavaIsNullSign());
			if (this.operator.needSuccOperand()) {
				writer.print(" "); //$NON-NLS-1$
				writer.print("n"); //$NON-NLS-1$
				writer.print(this.operand2.getID());
			}
			writer.print(";\n"); //$NON-NLS-1$
			
			// The value is computed only when the result is not null; otherwise v<resultID> gets
			// the raw default for this node's result type, so both branches assign it.
			writer.print("if (!n"); //$NON-NLS-1$
			writer.print(resultID);
			writer.print(") {\n"); //$NON-NLS-1$
			
			writer.print("v"); //$NON-NLS-1$
			writer.print(resultID);
			writer.print(" = "); //$NON-NLS-1$
			
			// Two strings or two currency values are compared by value with compareTo, as
			// computeResult compares them.
			int type = this.operand1.getResultType();
			boolean byValue = this.operator instanceof IDeviatable && (type == 2 || type == 14)
					&& type == this.operand2.getResultType();
			// With byValue, ids 6 and 7 and sign S give v5 = v6.compareTo(v7) S 0; without it they
			// give v5 = v6 S v7.
			if (this.operator.needPrevOperand()) {
				writer.print("v"); //$NON-NLS-1$
				writer.print(this.operand1.getID());
				writer.print(byValue ? ".compareTo(v" + this.operand2.getID() + ") " : " "); //$NON-NLS-1$
			}
			writer.print(this.operator.getJavaSign());
			if (this.operator.needSuccOperand()) {
				writer.print(" "); //$NON-NLS-1$
				writer.print(byValue ? "0" : "v" + this.operand2.getID()); //$NON-NLS-1$
			}
			writer.print(";\n"); //$NON-NLS-1$
			writer.print("} else {\n"); //$NON-NLS-1$
			writer.print("v"); //$NON-NLS-1$
			writer.print(resultID);
			writer.print(" = "); //$NON-NLS-1$
			writer.print(DataType.getRawDefault(this.getResultType()));
			writer.print(";\n"); //$NON-NLS-1$
			writer.print("}\n"); //$NON-NLS-1$
		}
	}
	
	@Override
	public boolean canConvertToSQL(int databaseType) {
		// The absent side of a unary operator is VoidNode.VOID, which is never written.
		if (this.operator.canConvertToSQL(databaseType)
				&& (this.operand1 == VoidNode.VOID || this.operand1.canConvertToSQL(databaseType))
				&& (this.operand2 == VoidNode.VOID || this.operand2.canConvertToSQL(databaseType))) {
			return true;
		}
		return false;
	}
	
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) throws ExpressionException {
		// Both operand nodes are passed on, so the operator decides how they appear in the SQL.
		this.operator.generateSQLExpression(databaseType, sqlBuffer, isAssign, operand1, operand2);
	}

	@Override
	public void generateEvalSQLExpression(int databaseType, StringBuffer sqlBuffer) throws ExpressionException {
		// 布尔结果转换为 1/0
		if (this.getResultType() == 4) {
			sqlBuffer.append("CASE WHEN "); //$NON-NLS-1$
			super.generateEvalSQLExpression(databaseType, sqlBuffer);
			sqlBuffer.append(" THEN 1 ELSE 0 END"); //$NON-NLS-1$
		} else {
			// Non-boolean results use the base form unchanged.
			super.generateEvalSQLExpression(databaseType, sqlBuffer);
		}
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		// The translator first gets the whole node. If it declines, the text is rebuilt as
		// operand1, sign and operand2 separated by spaces, with the translator offered the
		// operator alone; operands x and y with sign S give x S y.
		if (!translator.translate(buffer, this)) {
			if (this.operand1 != VoidNode.VOID) {
				this.operand1.build(buffer, translator);
				buffer.append(' ');
			}
			if (!translator.translate(buffer, this.operator)) {
				buffer.append(this.operator.getSign());
			}
			if (this.operand2 != VoidNode.VOID) {
				buffer.append(' ');
				this.operand2.build(buffer, translator);
			}
		}
	}

	public Node optimize(DataContext context) throws ExpressionException {
		// Assignments keep their left operand as is, and only the right side is offered to
		// tryOptimize.
		if(this.operator.isAssign() && this.operand1 instanceof Assignable) {
			//赋值运算符的处理
			Node next = Node.tryOptimize(operand2, context);
			return next == operand2 ? this : new OperatorNode(this.getToken(), this.operator, this.dm, operand1, next);
		}
		// A subtree with dynamic data keeps its shape and is rebuilt only if an operand changed. A
		// fully static subtree is evaluated once now and replaced by a StaticDataNode holding the
		// result.
		if(this.hasDynamicDataNode()) {
			Node next1 = Node.tryOptimize(operand1, context);
			Node next2 = Node.tryOptimize(operand2, context);
			return next1 == operand1 && next2 == operand2? this : new OperatorNode(this.getToken(), this.operator, this.dm, next1, next2);
		} else {
			return new StaticDataNode(this.getToken(), this.computeResult(context));
		}
	}
	
	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		/**
		 * 首先enter，表示进入这个节点，data表示一个全局的状态；result表示通知给当前节点的父节点的通知消息
		 */
		TResult result = visitor.enterOperatorNode(this, parentResult, data);
		// A null enter result skips both operands and the exit hook, and that null is returned.
		if (result != null) {
			this.operand1.accept(visitor, result, data);
			this.operand2.accept(visitor, result, data);
			
			/**
			 * 这个节点accept完成后，退出当前节点
			 */
			result = visitor.exitOperatorNode(this, parentResult, result, data);
		}
		return result;
	}

	public boolean isDisposed() {
		// Disposal is detected by the operator having been cleared in dispose.
		if(this.operator == null ) return true;
		else return false;
	}

	public void dispose() {
		// Each non-null operand subtree is disposed before its reference is cleared; then the
		// operator and manager are dropped, which isDisposed reads as disposed.
		if(this.operand1 != null) {
			this.operand1.dispose();
			this.operand1 = null;
		}
		if(this.operand2 != null) {
			this.operand2.dispose();
			this.operand2 = null;
		}
		this.operator = null;
		this.dm = null;
	}
}
