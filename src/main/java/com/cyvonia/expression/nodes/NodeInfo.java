package com.cyvonia.expression.nodes;

/**
 * 节点的相关信息
 */
public interface NodeInfo {
	/**
	 * 返回节点名称
	 * @return 节点名称
	 */
	String getTitle();

	/**
	 * 返回节点描述信息
	 * @return 节点描述信息
	 */
	String getDescription();
}
