/*
 * Extends an operator node to a chain of more than two operands under one operator. Operand1 comes
 * first, the middle nodes in _sequentialNodes follow in the order they were added, and operand2
 * comes last. Evaluation and SQL generation both combine the chain left to right, so operand1 a,
 * middle nodes b and c and operand2 d give op(op(op(a, b), c), d). Visitors and child indexing see
 * the nodes in that same order. The constructor copies only the token and operator of the node it
 * is given, so operands come from setOperand and middle nodes from addSequentialNode.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.token.Token;
import com.cyvonia.xlib.IDisposable;

import java.io.PrintWriter;
import java.util.ArrayList;

public class SequentialOperatorNode extends OperatorNode {
	
	public boolean isDisposed() {
		// Disposal is read from the middle-node list having been cleared, not from the operator as
		// in the parent.
		if(_sequentialNodes == null ) return true;
		else return false;
	}

	public void dispose() {
		if(_sequentialNodes != null) {
			// Middle nodes are disposed from last to first, only those implementing IDisposable,
			// before the list is emptied and the parent releases the operands and operator.
			int cnt = _sequentialNodes.size() - 1;
			for(int i = cnt; i >= 0; i--) {
				Object obj = _sequentialNodes.get(i);
				if(obj instanceof IDisposable) {
					((IDisposable)obj).dispose();
				}
			}
			_sequentialNodes.clear();
			_sequentialNodes = null;
		}
		super.dispose();
	}
	/**
	 * 序列节点列表
	 */
	private ArrayList _sequentialNodes = new ArrayList(4);
	
	/**
	 * 初始化
	 * @param operatorNode 运算符节点
	 */
	public SequentialOperatorNode(OperatorNode operatorNode) {
		// The manager is the default picked by the two-argument parent constructor, not the one
		// held by operatorNode.
		super(operatorNode.token, operatorNode.getOperator());
	}
	
	/**
	 * 添加序列节点
	 * @param node 节点
	 */
	public void addSequentialNode(Node node) {
		this._sequentialNodes.add(node);
	}

	/*(non-Javadoc)
	 * 获取子节点数量
	 */
	public int getChildCount() {
		return super.getChildCount() + this._sequentialNodes.size();
	}

	/* (non-Javadoc)
	 * 获取指定索引的子节点
	 */
	public Node getChild(int index) {
		// Indices 0 and 1 stay operand1 and operand2 and middle nodes start at 2, so with two
		// middle nodes index 3 returns the second one.
		int count = super.getChildCount();
		if(index < count) {
			return super.getChild(index);
		} else {
			return (Node)this._sequentialNodes.get(index - count);
		}
	}

	/**
	 * 根据数据上下文计算表达式的值
	 * @param context 数据上下文
	 * @return 表达式的值
	 * @throws ExpressionException
	 */
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		Operator operator = this.getOperator();
		AbstractData result = this.getOperand1().computeResult(context);
		// With no middle nodes the loop is skipped, leaving a single getResult call on operand1
		// and operand2.
		int c = _sequentialNodes.size();
		for(int i=0;i<c;i++) {
			Node node = (Node)this._sequentialNodes.get(i);
			result = operator.getResult(result, node.computeResult(context), this.getDataManager());
		}
		result = operator.getResult(result, this.getOperand2().computeResult(context), this.getDataManager());
		return result;
	}
	
	@Override
	public void releaseParsingInfo() {
		super.releaseParsingInfo();

		// Middle nodes are handled like the two operands: each is released, then a DynamicDataNode
		// is replaced in place by its running agent.
		int c = this._sequentialNodes.size();
		for (int i = 0; i < c; i++) {
			Node node = (Node)this._sequentialNodes.get(i);
			node.releaseParsingInfo();
			if (node instanceof DynamicDataNode) {
				this._sequentialNodes.set(i, ((DynamicDataNode)node).getRunningAgent());
			}
		}
	}

	@Override
	public void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
	}

	/* (non-Javadoc)
	 * 判断是否可以把当前节点的表达式转换成SQL语句
	 * @param databaseType 数据库类型
	 * @see com.cyvonia.expression.nodes.Node#canConvertToSQL(int)
	 */
	public boolean canConvertToSQL(int databaseType) {
		boolean result = super.canConvertToSQL(databaseType);
		if (result) {
			// Middle nodes are checked only after the operator and both operands pass, and any one
			// failing makes the whole chain unconvertible.
			int c = _sequentialNodes.size();
			for(int i=0;i<c;i++) {
				Node node = (Node)this._sequentialNodes.get(i);
				if (!node.canConvertToSQL(databaseType)) {
					return false;
				}
			}
		}
		return result;
	}

	/**
	 * Written as the left-nested chain op(op(op(operand1, s1), s2), operand2), the order computeResult
	 * uses.
	 */
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) throws ExpressionException {
		Node chain = this.getOperand1();
		int c = _sequentialNodes.size();
		for (int i = 0; i < c; i++) {
			// Temporary operator nodes wrap the chain so far around each middle node, letting the
			// operator itself write every step.
			chain = new OperatorNode(new Token(""), this.getOperator(), this.getDataManager(), chain, (Node)this._sequentialNodes.get(i));
		}
		this.getOperator().generateSQLExpression(databaseType, sqlBuffer, isAssign, chain, this.getOperand2());
	}

	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		// Children are visited in evaluation order, operand1, each middle node, then operand2, all
		// with this node's enter result as their parent result.
		TResult result = visitor.enterOperatorNode(this, parentResult, data);
		if (result != null) {
			this.getOperand1().accept(visitor, result, data);
			
			int c = _sequentialNodes.size();
			for(int i=0;i<c;i++) {
				Node node = (Node)this._sequentialNodes.get(i);
				node.accept(visitor, result, data);
			}
			
			this.getOperand2().accept(visitor, result, data);
			result = visitor.exitOperatorNode(this, parentResult, result, data);
			return result;
		} else {
			return result;
		}
	}
}
