/*
 * Holds three public lists for statistic centers, statistic items and statistic info, each created
 * empty with an initial capacity of 1. The fields are final, so the list objects cannot be
 * replaced but their contents can change. The lists are raw ArrayLists, so element types are not
 * checked.
 */
package com.cyvonia.expression.nodes;

import java.util.ArrayList;

/**
 * 表达式的统计信息，包括统计中心、统计数据项和统计信息三个列表。
 */
public class ExprStatInfo {
	public final ArrayList StatCenters;
	public final ArrayList StatItems;
	public final ArrayList StatInfos;
	
	/**
	 * 构造一个统计数据信息的基本单元。
	 */
	public ExprStatInfo() {
		StatCenters = new ArrayList(1);
		StatItems = new ArrayList(1);
		StatInfos = new ArrayList(1);
	}
	
}
