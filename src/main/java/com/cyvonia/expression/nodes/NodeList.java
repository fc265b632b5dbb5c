package com.cyvonia.expression.nodes;

import com.cyvonia.xlib.IComparable;

import java.util.ArrayList;

/**
 * 节点集合
 */
public class NodeList  implements IComparable<NodeList>, Cloneable {
	/**
	 * 运算表达式的运算序列，直接运算的数据对象
	 */
	protected ArrayList _Nodes =  new ArrayList(0);

	/**
	 * 返回当前的节点数
	 * @return 节点数
	 */
	public int size() {
		return _Nodes.size();
	}

	/**
	 * 返回对应索引位置的操作数
	 * @return 返回对应索引位置的操作数
	 */
	public Node get(int index) {
		return (Node)_Nodes.get(index);
	}

	/**
	 * 用新运算的节点替换相应的节点
	 * @param index Node的索引
	 * @param newNode 新对象
	 */
	public void replace(int index, Node newNode) {
		// This replaces an element rather than inserting one, so the index must already exist.
		_Nodes.set(index, newNode);
	}

	/**
	 * 结尾增加相应的节点
	 * @param node 相应的Node
	 */
	public void append(Node node) {
		_Nodes.add(node);
	}

	/**
	 * 移除相应索引的节点
	 * @param index 要移除的索引
	 */
	public void remove(int index) {
		_Nodes.remove(index);
	}

	/**
	 * 将别人的运算赋给自己
	 * @param another 别人的数据集合
	 */
	public void assignNodes(NodeList another) {
		_Nodes.clear();
		// The node objects of another are shared, not copied.
		_Nodes.addAll(another._Nodes);
	}
	
	/**
	 * 清除所有的节点
	 */
	public void clear() {
		_Nodes.clear();
	}

	/**
	 * 将本对象与o进行比较
	 * @param o 另一个比较对象
	 * @return 节点数不同时返回节点数之差，节点不同时返回-1，相同返回0
	 */
	@Override
	public double compare(NodeList o) {
		// 如果比较的对象节点数都不相同，则没有必要再做下面的处理了
		int c = o._Nodes.size() - this._Nodes.size();
		// The result is o's size minus this size, so a longer list in this gives a negative value.
		if (c != 0)
			return c;

		c = o._Nodes.size();
		// Nodes are compared in order with equals. Any difference gives -1, whichever side is
		// greater.
		for (int i = 0; i < c; i++)
			if (!o._Nodes.get(i).equals(this._Nodes.get(i)))
				return -1;
		return 0;
	}

	/**
	 * 返回对象的新映射
	 * @return 对象的新映射
	 */
	@Override
	public NodeList clone() {
		NodeList newOne = new NodeList();
		// This is a shallow copy: a new list holding the same node objects.
		newOne._Nodes.addAll(this._Nodes);
		return newOne;
	}
}
