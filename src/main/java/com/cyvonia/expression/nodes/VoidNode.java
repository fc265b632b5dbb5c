/*
 * Single shared node that stands for no value and also marks an omitted parameter. It evaluates to
 * VoidData.VOID, reports result type 0 and never converts to SQL. Text building is handed to the
 * translator. Visitors get an enter call and then an exit call, and the exit call is skipped when
 * enter returns null.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.translate.Translator;

public class VoidNode extends Node {
	/** 一个VoidNode的静态实例 */
	public final static VoidNode VOID = new VoidNode();
	
	/** 表示表达式中省略了某个参数，与VOID为同一实例 */
	public final static VoidNode OmittedParameter = VoidNode.VOID;
	
	/**
	 * 该类只生成一个实例，于是将该类的构造方法声明为private
	 */
	private VoidNode() {
		super(null);
	}

	@Override
	public int getResultType() {
		return 0;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		return VoidData.VOID;
	}
	
	@Override
	public boolean canConvertToSQL(int databaseType) {
		return false;
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		translator.translate(buffer, this);
	}
	
	@Override
    public <TResult, TData> TResult accept(NodeVisitor<TResult, TData>visitor, TResult parentResult, TData data) {
		TResult result = visitor.enterVoidNode(this, parentResult, data);
		if (result != null) {
			result = visitor.exitVoidNode(this, parentResult, result, data);
		}
		return result;
	}
	
	@Override
    public boolean equals(Object obj) {
		if (obj == this) return true;
		// Equality compares result types, not identity. For example, any other Node whose
		// getResultType returns 0 equals VOID, while null and non-Node objects never do.
		if (obj instanceof Node) {
			// 只要节点的计算结果类型一样，都算相等
			if (((Node)obj).getResultType() == getResultType()) return true;
		}
		return false;
    }
}
