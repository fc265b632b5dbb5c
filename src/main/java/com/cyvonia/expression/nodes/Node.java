package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.types.IntValue;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * 所有静态节点的基类
 */
public class Node extends NodeContainer {
	/**
	 * 节点及子节点状态标志位
	 */
	protected static final int FLAG_ROW_VALUE           = 1;
	/**
	 * Each value flag has a _C partner that marks its cached answer as computed. The four bits 1,
	 * 2, 4 and 8 never overlap.
	 */
	protected static final int FLAG_DYM_VALUE           = 2;
	protected static final int FLAG_ROW_VALUE_C         = 4;
	protected static final int FLAG_DYM_VALUE_C         = 8;

	/**
	 * 本节点对应的标识
	 */
	protected Token token;

	/**
	 * 序号ID
	 */
	protected String id;
	/**
	 * 代码散开时的缩进
	 */
	protected static final String S_IDENT = "    ";

	/**
	 * 构造函数
	 * @param token 节点标识
	 */
	public Node(Token token) {
		this.token = token;
	}

	/**
	 * 获取本节点对应的标识
	 * @return 本节点对应的标识
	 */
	public final Token getToken() {
		return token;
	}

	/**
	 * 返回运算结果会产生怎样的数据类型
	 * @return 数据类型
	 */
	public int getResultType() {
		return 15;
	}

	/**
	 * 返回运算的结果
	 * @param context 运算容器
	 * @return 运算结果数据对象
	 */
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		// The base node returns ErrorData.ERROR instead of throwing, so a node that does not
		// override this yields an error value.
		return ErrorData.ERROR;
	}

	/**
	 * 返回子节点的数量
	 * @return 子节点的数量
	 */
	@Override
	public int getChildCount() {
		return 0;
	}

	/**
	 * 返回相应的子节点
	 * @param index 子节点的索引值
	 * @return 子节点
	 */
	@Override
	public Node getChild(int index) {
		return null;
	}

	/**
	 * 描述：返回本节点与所给节点的比较结果。
	 * @param another 要比较的节点
	 * @return 本节点与所给节点的比较结果，对于Node，几乎永远不等
	 */
	public int compareTo(Node another) {
		// A null argument sorts after this node.
		if (another == null) {
			return 1;
		}
		
		// 如果是相同类型，那么判断Hashcode
		int result = this.getClass().getName().compareTo(another.getClass().getName());
		if (result == 0) {
			result = this.hashCode() - another.hashCode();
		}
		return result;
	}

	/**
	 * 从自身开始，判断具有相应类类型的节点
	 * @param nodeClass 要匹配的节点类型
	 * @return 具有相应类类型的节点
	 */
	public Node findNode(Class nodeClass) {
		// The node itself is checked first, then its children depth first in index order. The
		// first match wins.
		if (nodeClass.isAssignableFrom(this.getClass())) {
			return this;
		}
		
		int count = this.getChildCount();
		for (int index = 0; index < count; ++index) {
			Node n = getChild(index);
			// This check repeats the first check inside n.findNode and only shortcuts it.
			if (nodeClass.isAssignableFrom(n.getClass())) {
				return n;
			}
		
			Node rn = n.findNode(nodeClass);
			if (rn != null) {
				return rn;
			}
		}
		return null;
	}

	/**
	 * 返回本节点及子节点是否具有需要向Local行上获取变量值（来源于跨区域变量）时还原变量值的变量
	 * @return 本节点及子节点是否具有需要向Local行上获取变量值（来源于跨区域变量）时还原变量值的变量
	 */
	public boolean hasRowValue() {
		// A leaf always reports false from this base method.
		int count = getChildCount();
		if (count == 0)
			return false;
		// Children are scanned only once, and FLAG_ROW_VALUE_C caches the answer. Later changes to
		// the children are not seen.
		if (!getFlag(FLAG_ROW_VALUE_C)) {
			boolean has = false;
			for (int index = 0; index < count; index++) {
				Node child = getChild(index);
				if (child.hasRowValue()) {
					has = true;
					break;
				}
			}
			// OR-ing keeps a row-value flag that the node set for itself.
			setFlag(FLAG_ROW_VALUE, has || getFlag(FLAG_ROW_VALUE));
			setFlag(FLAG_ROW_VALUE_C, true);
		}
		return getFlag(FLAG_ROW_VALUE);
	}

	/**
	 * 返回本节点及子节点是否包含动态数据节点
	 * @return 本节点及子节点是否包含动态数据节点
	 */
	public boolean hasDynamicDataNode() {
		int count = getChildCount();
		// A leaf falls back to hasRowValue, so a leaf with row values counts as dynamic.
		if (count == 0)
			return hasRowValue();
		// The answer is cached like hasRowValue, under FLAG_DYM_VALUE_C.
		if (!getFlag(FLAG_DYM_VALUE_C)) {
			boolean has = false;
			for (int index = 0; index < count; index++) {
				Node child = getChild(index);
				if (child.hasDynamicDataNode()) {
					has = true;
					break;
				}
			}
			setFlag(FLAG_DYM_VALUE, has || getFlag(FLAG_DYM_VALUE));
			setFlag(FLAG_DYM_VALUE_C, true);
		}
		return getFlag(FLAG_DYM_VALUE);
	}

	/**
	 * 判断本节点或子节点是否包含统计函数节点
	 * @return 是否包含统计函数节点
	 */
	public boolean hasStatisticNode() {
		int count = this.getChildCount();
		for (int index = 0; index < count; ++index) {
			Node n = getChild(index);
			// A DynamicDataNode with statistic info ends the search at once.
			if (n instanceof DynamicDataNode) {
				if (((DynamicDataNode)n).getStatisticInfo() != null) {
					return true;
				}
			}
			if (n.hasStatisticNode()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 列出树上所有的维度限定节点
	 * @param nodes 要填充维度限定节点的列表对象持有引用
	 */
	public void listDimensionRestrictNodes(ArrayList nodes) {
		int count = this.getChildCount();
		for (int index = 0; index < count; ++index) {
			Node n = getChild(index);
			// Restriction nodes are collected in preorder, each before its descendants.
			if (n instanceof DimensionRestrictNode) {
				nodes.add(n);
			}
			n.listDimensionRestrictNodes(nodes);
		}
	}

	/**
	 * 释放表达式解析时创建的中间信息
	 */
	public void releaseParsingInfo() {
		token = null;
	}

	/**
	 * 获取本节点的序号值
	 * @return 本节点的序号值
	 */
	public final String getID() {
		return this.id;
	}

	/**
	 * 生成本节点序号标识和所所有子节点的序号标识
	 * @param idSeed 序号标识初始值持有引用
	 */
	protected void generateID(IntValue idSeed) {
		idSeed.value++;
		this.id = Integer.toString(idSeed.value);
	}

	/**
	 * 生成表达式的序号标识
	 */
	public final void generateID() {
		// The seed starts at 1, and overriding generateID methods increment it before use, so the
		// first ID issued is "2".
		IntValue idSeed = new IntValue(1);
		generateID(idSeed);
	}

	/**
	 * 生成Java代码的处理
	 * @param writer 外部生成的Java源代码流
	 * @param resultID 结果数据的ID（如若有，需要给数据赋值时处理成一个表达式）
	 * @param isAssign 是输出计算结果(false)还是生成赋值语句(true)
	 */
	protected void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
	}

	/**
	 * 说明：生成表达式的SQL表达方式，主要用于查询。
	 * @param databaseType 数据库实际的访问类型
	 * @return 返回表达式的SQL表达方式
	 * @exception ExpressionException 可能抛出的表达式语法错误
	 */
	public String convertToSQL(int databaseType) throws ExpressionException {
		StringBuffer sqlBuffer = new StringBuffer(512);
		generateSQLExpression(databaseType, sqlBuffer, false);
		return sqlBuffer.toString();
	}
	/**
	 * 以SQL表达式格式来生成表达式
	 * @param databaseType 数据库访问类型
	 * @return SQL表达式
	 */
	public String convertToEvalSQL(int databaseType) throws ExpressionException {
		StringBuffer sqlBuffer = new StringBuffer(512);
		generateEvalSQLExpression(databaseType, sqlBuffer);
		return sqlBuffer.toString();
	}
	/**
	 * 判断本节点及子节点能否转换为SQL表达式
	 * @param databaseType 数据库访问类型
	 * @return 是否能转换
	 */
	public boolean canConvertToSQL(int databaseType) {
		return false;
	}
	/**
	 * 说明：以SQL表达式格式来生成表达式
	 * @param databaseType 数据库访问类型类型
	 * @param sqlBuffer SQL表达式字符串流
	 * @param isAssign 是输出计算结果(false)还是生成赋值语句(true)
	 */
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) throws ExpressionException {
		// The base node cannot convert, and its canConvertToSQL returns false, so that check
		// should come first.
		throw new ExpressionException("不能转换成SQL");
	}
	
	/**
	 * 以SQL表达式格式来生成求值表达式
	 * @param databaseType 数据库访问类型类型
	 * @param sqlBuffer SQL表达式字符串流
	 */
	public void generateEvalSQLExpression(int databaseType, StringBuffer sqlBuffer) throws ExpressionException {
		generateSQLExpression(databaseType, sqlBuffer, false);
	}

	/**
	 * 生成字符串表达式
	 * @param translator 代码转换器
	 * @return 表达式字符串
	 * @exception ExpressionException 可能抛出的表达式语法错误
	 */
	public String toString(Translator translator) throws ExpressionException {
		StringBuffer buffer = new StringBuffer();
		build(buffer, translator);
		return buffer.toString();
	}

	/**
	 * 生成字符串表达式
	 * @param buffer 外部生成的表达式源代码流
	 * @param translator 代码转换器
	 */
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		// The base node has no text form of its own. Only a translator can render it, otherwise an
		// exception is thrown.
		if (!translator.translate(buffer, this))
			throw new ExpressionException("未支持的转化处理！");
	}

	/**
	 * 在已有数据的环境中优化表达式
	 * @param context 数据运行环境
	 * @return 取决于环境数据所优化的表达式
	 */
	public Node optimize(DataContext context) throws ExpressionException {
		// Returning the same instance means nothing more can be optimized, and tryOptimize stops
		// on it.
		return this;
	}

	/**
	 * 尝试在已有数据的环境中优化表达式
	 * @param node 数据公式表达式
	 * @param context 数据运行环境
	 * @return 取决于环境数据所优化的表达式
	 */
	protected static Node tryOptimize(Node node, DataContext context) throws ExpressionException {
		// The loop repeats until optimize returns the identical instance, e.g. A to B to B stops
		// at B. It uses identity, not equals.
		Node next = node.optimize(context);
		while (node != next) {
			node = next;
			next = node.optimize(context);
		}
		return node;
	}

	/**
	 * 节点树访问者的进入处理
	 * @param visitor 表达式树访问者
	 * @param parentResult 进入时获得的相关节点关联结果（如若有）
	 * @param data 节点树访问者使用到的相关数据
	 */
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		// A null result from enter skips the children and the exit call. Null children are also
		// skipped.
		TResult result = visitor.enterGenaral(this, parentResult, data);
		if (result != null) {
			int cc = this.getChildCount();
			for (int index = 0; index < cc; ++index) {
				Node n = this.getChild(index);
				if (n != null)
					n.accept(visitor, result, data);
			}
			result = visitor.exitGenaral(this, parentResult, result, data);
		}
		return result;
	}

	/**
	 * 映射的Disposal处理
	 */
	@Override
	public void dispose() {
	}

	/**
	 * 返回容器是否已经执行过Disposal处理了
	 */
	@Override
	public boolean isDisposed() {
		return false;
	}
}
