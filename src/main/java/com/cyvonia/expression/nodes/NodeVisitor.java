/*
 * Defines a two-phase visitor over the expression node tree. A node's accept method calls the
 * typed enter hook for its kind and visits its children only when that hook returns non-null. It
 * then calls the typed exit hook with the parent's enter result and its own. Every typed hook here
 * forwards to enterGenaral or exitGenaral, so a subclass can handle all node kinds in those two
 * methods and override a typed hook only where one kind needs something different. The data
 * argument is passed unchanged through the whole walk as shared state, while a node's enter result
 * becomes the parentResult its children receive.
 */
package com.cyvonia.expression.nodes;

/**
 * 节点访问器
 * @param <TResult>
 * @param <TData>
 */
public abstract class NodeVisitor<TResult, TData> {

	/**
	 * 进入节点的时候调用，如果返回为null，则不再深入，如果不为null，则会在退出的时候进行调用
	 * @param node 当前节点
	 * @param parentResult 父节点进入时的返回值
	 * @param data 遍历时共享的数据
	 * @return null或者不为null
	 */
	public abstract TResult enterGenaral(Node node, TResult parentResult, TData data);
	
	/**
	 * 离开节点的时候调用
	 * @param node 当前节点
	 * @param parentResult 父节点进入时的返回值
	 * @param thisResult 当前节点进入时的返回值
	 * @param data 遍历时共享的数据
	 * @return 当前节点的结果
	 */
	public abstract TResult exitGenaral(Node node, TResult parentResult, TResult thisResult, TData data);

	/**
	 * Enter hooks share one contract: the value returned becomes parentResult for the node's
	 * children, and null stops descent into that node and suppresses its exit hook, as
	 * OperatorNode.accept shows.
	 */
	public TResult enterBracketNode(BracketNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterCommentNode(CommentNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterDataReaderNode(DataReaderNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterDimensionRestrictNode(DimensionRestrictNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterDynamicDataNode(DynamicDataNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterExpression(Expression node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterFunctionNode(FunctionNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterIfThenElseNode(IfThenElseNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	/**
	 * OperatorNode and SequentialOperatorNode both enter through this hook, so an override here
	 * also sees the middle nodes of a chained operator.
	 */
	public TResult enterOperatorNode(OperatorNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterStaticDataNode(StaticDataNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	public TResult enterVoidNode(VoidNode node, TResult parentResult, TData data) {
		return this.enterGenaral(node, parentResult, data);
	}

	/**
	 * Exit hooks receive as thisResult the non-null value the matching enter hook returned, and
	 * what they return is what accept returns for that node.
	 */
	public TResult exitBracketNode(BracketNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitCommentNode(CommentNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitDataReaderNode(DataReaderNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitDimensionRestrictNode(DimensionRestrictNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitDynamicDataNode(DynamicDataNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitExpression(Expression node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitFunctionNode(FunctionNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitIfThenElseNode(IfThenElseNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	/**
	 * Also used by SequentialOperatorNode, after operand1, every middle node and operand2 have
	 * been visited.
	 */
	public TResult exitOperatorNode(OperatorNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitStaticDataNode(StaticDataNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}

	public TResult exitVoidNode(VoidNode node, TResult parentResult, TResult thisResult, TData data) {
		return this.exitGenaral(node, parentResult, thisResult, data);
	}
}
