/*
 * Takes its result type and value from a DataReader and has no token or children. computeResult
 * ignores the context and returns whatever readData gives. Text output depends entirely on the
 * translator accepting the reader.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.DataReader;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.translate.Translator;

/**
 * DataReader的节点类。此类型节点通过数据提取器读取其计算结果。
 */
public class DataReaderNode extends Node {

	/**
	 * 数据提取器，提供节点的数据类型和数据值。
	 */
	private DataReader dataReader;

	/**
	 * 构造一个带有数据提取器对象的节点。
	 * @param dataReader 数据提取器
	 */
	public DataReaderNode(DataReader dataReader) {		
		// There is no source token because this node is built from a reader rather than parsed
		// from expression text.
		super(null);
		this.dataReader = dataReader;
	}	

	@Override
	public int getResultType() {
		return dataReader.getDataType();
	}
	
	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException
	{
		return dataReader.readData();
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		// The translator is handed the DataReader itself, not this node; declining it is an error
		// rather than an empty output.
		if (!translator.translate(buffer, dataReader))
			throw new ExpressionException("无法对DataReader进行输出！");
	}

	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		TResult node = visitor.enterDataReaderNode(this, parentResult, data);

		if (node != null)
			node = visitor.exitDataReaderNode(this, parentResult, node, data);
		return node;
	}
}
