package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.lists.IntList;

/**
 * 查找动态数据定义的类。
 */
public interface DynamicDataFinder {
    /**
     * 查找动态数据的数据定义
     *
     * @param dataDefineName 动态数据定义的名称
     * @param itemName       动态数据定义的项标识
     * @return {@link com.cyvonia.expression.nodes.DynamicDataNode} 动态数据节点
     * @throws ExpressionException
     */
    DynamicDataNode findItem(String dataDefineName, String itemName) throws ExpressionException;

    /**
     * 通过列索引和行索引查找动态数据的数据定义
     *
     * @param dataDefineName 动态数据定义的名称
     * @param col            动态数据定义的项的列序号
     * @param line           动态数据定义的项的行序号
     * @return {@link com.cyvonia.expression.nodes.DynamicDataNode} 动态数据节点
     * @throws ExpressionException
     */
    DynamicDataNode findItem(String dataDefineName, int col, int line) throws ExpressionException;

    /**
     * 通过动态数据的数据定义名称查找全列行
     *
     * @param dataDefineName 动态数据定义的名称
     * @throws ExpressionException
     */
    IntList[] findAllColRows(String dataDefineName) throws ExpressionException;

    /**
     * 通过动态数据的数据定义名称查找匹配的行
     *
     * @param dataDefineName 动态数据定义的名称
     * @param interval       间隔
     * @throws ExpressionException
     */
    IntList findMatchRows(String dataDefineName, int interval) throws ExpressionException;

    /**
     * 通过动态数据的数据定义名称查找匹配的列
     *
     * @param dataDefineName 动态数据定义的名称
     * @param blockSize      区域大小
     * @throws ExpressionException
     */
    IntList findMatchCols(String dataDefineName, int blockSize) throws ExpressionException;

}
