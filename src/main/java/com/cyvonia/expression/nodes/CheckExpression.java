/*
 * Evaluates its main node as a boolean and does nothing when the result is true. When it is false,
 * it reports its number, expression text and description to the listener, together with a
 * "text=value" entry for each collected data item. generateDataItems must run before runCheck so
 * the data item lists are filled. It walks the main tree depth first and adds each DynamicDataNode
 * it meets to two parallel lists, the nodes and their source text, which stay index-aligned. The
 * data items are also listed as children after the main node, and ID generation and parsing-info
 * release also cover them.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.CheckErrorListener;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.types.IntValue;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * 校验表达式类。校验表达式是基础表达式的子类，拥有基础表达式的全部特性。
 * 它的主表达式结果按布尔值判断，结果为假时把各数据项的值报告给检查错误监听器。
 */
public class CheckExpression extends Expression {
	public CheckExpression(String expression) {
		super(expression);

		// The full expression text is kept here for the error report and for retrieveData while
		// data items are collected.
		this.expression = expression;
	}

	/**
	 * 检查表达式字符串
	 */
	private String expression;

	/**
	 * 编号
	 */
	private Object number = null;

	/**
	 * @return 返回表达式编号。
	 */
	public Object getNumber() {
		return number;
	}

	/**
	 * 设置表达式的编号。
	 */
	public void setNumber(Object value) {
		number = value;
	}
	
	/**
	 * 描述
	 */
	private String description = null;
	
	/**
	 * @return 表达式的描述
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * 设置表达式的描述。
	 */
	public void setDescription(String value) {
		description = value;
	}

	@Override
	public int getChildCount() {
		// The count is one for the main node plus one per data item; dataItems is null only after
		// dispose.
		return 1 + (this.dataItems == null ? 0 : this.dataItems.size());
	}

	@Override
	public Node getChild(int index) {
		// 第0个子节点是主节点，其后依次为数据项
		if (index == 0)
			return this.mainNode;
		// Child 1 maps to data item 0, child 2 to data item 1, and so on.
		return (Node) this.dataItems.get(index - 1);
	}

	/**
	 * 用于存放检查公式中的数据指示符（即动态数据节点），以便在检查出错时输出它们的结果。
	 */
	private ArrayList dataItems = new ArrayList(1); // 数据项容器

	/**
	 * 数据项原始表达式容器
	 */
	private ArrayList dataItemExprs = new ArrayList(1);

	/**
	 * 添加一个数据项
	 */
	public void appendDataItem(Node data) {
		dataItems.add(data);
		// The token's text is stored next to the node so that runCheck can fall back to it when
		// the node cannot rebuild its own text.
		dataItemExprs.add(data.getToken().data);
	}

	/**
	 * @return 数据项个数
	 */
	public int dataItemCount() {
		return dataItems.size();
	}

	/**
	 * 获取数据项。
	 * 注意，此函数没有做边界检测，所以请确保数据项的索引在边界之内。
	 * @param index 索引，从0开始，小于dataItemCount。
	 */
	public Node getDataItem(int index) {
		return (Node) dataItems.get(index);
	}

	/**
	 * 从主节点中收集动态数据节点，生成数据项容器。
	 */
	public void generateDataItems() {
		doGenerateDataItems(mainNode);
	}

	/**
	 * 生成数据项容器。这是一个递归方法，用于表达式节点的深度优先遍历，取得表达式中的动态数据项。
	 */
	private void doGenerateDataItems(Node node) {
		int count = node.getChildCount();

		for (int i = 0; i < count; i++) {
			Node child = node.getChild(i);
			if (child instanceof DynamicDataNode) {
				//提取动态数据节点中的表达式字符串
				child.token.retrieveData(expression);
				this.appendDataItem(child);
			} else {
				// Only nodes that are not dynamic data nodes are searched further, so the children
				// of a dynamic data node are never collected separately.
				doGenerateDataItems(child);
			}
		}
	}

	@Override
	protected void generateID(IntValue idSeed) {
		super.generateID(idSeed);

		int count = this.dataItems.size();
		for (int i = 0; i < count; i++) {
			Node dataItem = (Node) this.dataItems.get(i);
			dataItem.generateID(idSeed);
		}
	}

	@Override
	public void releaseParsingInfo() {
		super.releaseParsingInfo();

		int count = this.dataItems.size();
		for (int i = 0; i < count; i++) {
			Node dataItem = (Node) this.dataItems.get(i);
			// The token is saved before the release and put back on the original node object
			// afterwards.
			Token token = dataItem.token;

			dataItem.releaseParsingInfo();

			if (dataItem instanceof DynamicDataNode) {
				// The list entry is replaced by the running agent, while the original node object
				// gets its token back afterwards.
				dataItems.set(i, ((DynamicDataNode) dataItem).getRunningAgent());
			}

			dataItem.token = token;
		}
	}

	/**
	 * 执行检查表达式的检查动作。如果检查错误，检查结果会报告到错误监听器中。
	 * 每个数据项以“表达式=值”的形式输出，各项之间以分号分隔；无法输出表达式时使用原始表达式文本。
	 * @param context 数据上下文
	 * @param listener 检查错误监听器
	 * @throws ExpressionException 
	 */
	public void runCheck(DataContext context, CheckErrorListener listener) throws ExpressionException {
		// The data item report is built only when the main node's result is false.
		if (!mainNode.computeResult(context).getAsBool()) {
			StringBuffer errorBuffer = new StringBuffer(10);

			for (int i = 0; i < dataItems.size(); i++) {
				Node dataItem = (Node)(dataItems.get(i));
				StringBuffer nodeExprBuffer = new StringBuffer();
				String nodeExpr;
				try {
					// This translator declines every node, so each node writes its default text.
					// DynamicDataNode.build throws when declined, so for those items the catch
					// uses the stored text. Example: items a=3 and b=5 give "a=3;b=5".
					dataItem.build(nodeExprBuffer, new Translator() {
						@Override
						public boolean translate(StringBuffer buffer, Object node)
								throws ExpressionException {
							return false; // 使用原文
						}
					});
					nodeExpr = nodeExprBuffer.toString();
				} catch (Exception ex) {
					nodeExpr = String.valueOf(dataItemExprs.get(i));
				}
				errorBuffer.append(nodeExpr)
					.append('=')
					.append(dataItem.computeResult(context).getAsString())
					.append(';');
			}

			// The last ";" is removed; with no data items the buffer stays empty and an empty
			// string is reported.
			if (errorBuffer.length() > 0)
				errorBuffer.setLength(errorBuffer.length() - 1); //去除最后一个分号

			listener.onCheckError(this.number, this.expression, this.description, errorBuffer.toString());
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// implements from Expression
	/////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
		// do nothing
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		return false;
	}
	
	@Override
	public void dispose()
	{
		if (dataItemExprs != null)
		{
			dataItemExprs.clear();
			dataItemExprs = null;
		}
		
		if (dataItems != null)
		{
			dataItems.clear();
			dataItems = null;
		}
		
		expression = null;
		number = null;
		
		super.dispose();
	}
}
