/*
 * Wraps a single root node so a whole parsed formula can be handled as one node: typing,
 * evaluation, SQL output, translation and visiting all pass straight through to the main node.
 * Beyond that it caches the root's field query info and swaps a dynamic data root for its running
 * agent when parsing info is released. It also inspects the root, descending through if/then/else
 * branches, to tell whether the formula assigns a value and to which field. A null main node marks
 * the wrapper as disposed.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.ExpressionQueryInfo;
import com.cyvonia.expression.base.FieldQueryInfo;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.types.IntValue;

import java.io.PrintWriter;

/**
 * @remark
 * Expression包装类
 */
public class Expression extends Node {
	
    /**
     * Root of the wrapped tree; setMainNode turns null into VoidNode.VOID, so it is null only
     * before it is first set or after dispose.
     */
    protected Node mainNode;
    
    public Node getMainNode() {
		return mainNode;
	}

	/**
	 * Only the token is set here; mainNode stays unset until setMainNode is called.
	 */
	public Expression(String express) {
    	super(new Token(express));
    }
    
    public Expression(Node node){
    	super(node.getToken());
    	setMainNode(node);
    }
    
	@Override
	public final int getResultType() {
    	return mainNode.getResultType();
    }
    
	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException{
    	return mainNode.computeResult(context);
    }
    
    /**
	 * 判断是否为空表达式
	 * 
	 * @return true: 是空表达式，否则返回false
	 */
    public final boolean isEmptyNode() {
    	// Four cases count as empty, including the shared BOOL_TRUE constant; all are compared by
    	// identity, so an equal but separate node is not empty.
    	if ((mainNode == null) || (mainNode == VoidNode.VOID) || (mainNode == StaticDataNode.NULL_STRING) || (mainNode == StaticDataNode.BOOL_TRUE)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public final void setMainNode(Node value) {
    	mainNode = value;
    	if(value == null){
    		this.mainNode = VoidNode.VOID; //value为null,也设置为VoidNode.VOID
    	}
    }
    
	@Override
	public int getChildCount() {
		return 1;
	}
    
	@Override
	public Node getChild(int index) {
		// The index is ignored: the single child is always the main node.
		return mainNode;
	}

	/**
	 * 在解析表达式时指定Node的ID，以便于Node运算过程中用于交换数据
	 */
	@Override
	protected void generateID(IntValue idSeed) {
		// The main node is numbered first, and the wrapper then takes that same id rather than one
		// of its own.
		mainNode.generateID(idSeed);
		id = mainNode.id;
	}
	
    private ExpressionQueryInfo fieldsInfo = null;

	@Override
	public ExpressionQueryInfo getFieldsInfo() {
		// Computed once on first call and kept afterwards; optimize builds a new wrapper when the
		// root changes, and that wrapper computes its own.
		if (fieldsInfo == null) {
			fieldsInfo = super.getFieldsInfo();
		}
		return fieldsInfo;
	}

	/**
	 * 释放解析过程中分配的临时对象
	 */
	@Override
	public void releaseParsingInfo() {
		token = null;
		// The root is released before being swapped, so the node replaced by its running agent has
		// already dropped its own parsing data.
		mainNode.releaseParsingInfo();
		if (mainNode instanceof DynamicDataNode) {
			mainNode = ((DynamicDataNode)mainNode).getRunningAgent();
		}
	}
	
	/**
	 * 判断是否进行了赋值计算
	 */
	public final boolean calcTestWrite() throws ExpressionException {
		return Expression.doCalcTestWrite(mainNode);
	}
	
	private static final boolean doCalcTestWrite(Node n) throws ExpressionException {
		// Operator and function nodes answer for themselves. For if/then/else, every branch that
		// is not void must write, so a writing then branch with a void else gives true, and a node
		// whose both branches are void also gives true. Any other node gives false.
		if (n instanceof OperatorNode) {
			if (((OperatorNode) n).calcAssignTest()) {
				return true;
			}
		}
		if (n instanceof FunctionNode) {
			if (((FunctionNode) n).calcTest()) {
				return true;
			}
        }
		if (n instanceof IfThenElseNode) {
			IfThenElseNode ctrlNode = (IfThenElseNode) n;
			if (!ctrlNode.isThenVoid()) {
				if (!Expression.doCalcTestWrite(ctrlNode.getThenNode())) {
					return false;
				}
			}
			if (!ctrlNode.isElseVoid()) {
				if (!Expression.doCalcTestWrite(ctrlNode.getElseNode())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 返回曾经赋值计算的字段
	 * 
	 * @throws ExpressionException 
	 */
	public final FieldQueryInfo getWriteField() throws ExpressionException {
		return Expression.doGetWriteField(mainNode);
	}
	
	private static final FieldQueryInfo doGetWriteField(Node n) throws ExpressionException {
		if (n instanceof OperatorNode) {
			return ((OperatorNode) n).getWriteField();
		}
		// Only one branch is read: the then branch when present, otherwise the else branch; nodes
		// of any other kind yield null.
		if (n instanceof IfThenElseNode) {
			IfThenElseNode ctrlNode = (IfThenElseNode) n;
			if (!ctrlNode.isThenVoid()) {
				return Expression.doGetWriteField(ctrlNode.getThenNode());
			} else {
				return Expression.doGetWriteField(ctrlNode.getElseNode());
			}
		}
		return null;
	}

	@Override
	protected void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
	}
    
	@Override
	public boolean canConvertToSQL(int databaseType) {
		return this.mainNode.canConvertToSQL(databaseType);
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) throws ExpressionException {
        this.mainNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
	}
	
	@Override
	public void generateEvalSQLExpression(int databaseType, StringBuffer sqlBuffer) throws ExpressionException {
		this.mainNode.generateEvalSQLExpression(databaseType, sqlBuffer);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		// The translator gets the first chance with the main node; only if it declines does the
		// main node build itself.
		if (!translator.translate(buffer, this.mainNode)) {
			this.mainNode.build(buffer, translator);
		}
	}

	@Override
	public Node optimize(DataContext context) throws ExpressionException {
		Node next = this.mainNode.optimize(context);
		// Returning this when nothing changed keeps the original wrapper and its cached fields
		// info.
		return (this.mainNode == next) ? this : new Expression(next);
	}

	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		TResult result = visitor.enterExpression(this, parentResult, data);
		// A null from enterExpression skips the child and exitExpression and is returned as is.
		if (result != null) {
			this.mainNode.accept(visitor, result, data);
			return visitor.exitExpression(this, parentResult, result, data);
		}
		return result;
	}

	@Override
	public void dispose() {
		if (this.mainNode != null) {
			this.mainNode.dispose();
		}
		this.mainNode = null;
	}

	@Override
	public boolean isDisposed() {
		if (this.mainNode == null) {
    		return true;
    	} else {
    		return false;
    	}
	}
}
