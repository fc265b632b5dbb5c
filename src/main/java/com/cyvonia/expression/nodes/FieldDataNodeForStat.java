/*
 * Serves as the value node of a statistic built by FieldDataNode. It reports the field's type and
 * lists its query info. It reads the current value from the data reader that the context's reader
 * manager keeps under the query info's uniqueNumber.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.DataReader;
import com.cyvonia.expression.base.FieldQueryInfo;
import com.cyvonia.expression.base.FieldQueryInfoCollection;
import com.cyvonia.expression.data.AbstractData;

/**
 * @remark
 * 统计计算时使用的字段数据节点
 */
public class FieldDataNodeForStat extends DynamicDataNode {
	/**
	 * 字段的类型
	 */
    private int fieldDataType;
    /**
     * 取数信息
     */
    private FieldQueryInfo fieldQueryInfo;
    
    public FieldDataNodeForStat(int dataType, FieldQueryInfo fieldInfo) {
        this.fieldDataType = dataType;
        // The given FieldQueryInfo object itself is kept, shared with the FieldDataNode that
        // created this node.
        this.fieldQueryInfo = fieldInfo;
    }
    
	@Override
	public void listFieldQueryInfo(FieldQueryInfoCollection fieldsInfo) {
        fieldsInfo.append(this.fieldQueryInfo);
	}
	
	@Override
	public int getResultType() {
        return this.fieldDataType;
    }
    
	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
        DataReader reader = context.getDataReaderManager().getDataReader(this.fieldQueryInfo.uniqueNumber);
        return reader.readData();
    }
}
