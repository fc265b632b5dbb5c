package com.cyvonia.expression.parsing;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.base.NodeLink;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析的上下文
 * <p>
 *     本次分析的所有节点链接
 * </p>
 */
public class ParseContext {
    private DataManager dm;
    private List<NodeLink> links;

    /**
     * Links start empty; reset clears them but keeps the data manager.
     */
    public ParseContext(DataManager dm) {
        this.dm = dm;
        this.links = new ArrayList<>();
    }

    /**
     * 获取动态数据管理器
     * @return 动态数据管理器
     */
    public DataManager getDataManager() {
        return dm;
    }

    /**
     * 在节点分析的过程中，可以记录节点间的关系
     * <p>
     *     例如：LINK0<Node0, Node1> 表示 node0 来自于 node1 的替换
     * </p>
     *
     * @param link 节点链接
     */
    public void addLink(NodeLink link) {
        links.add(link);
    }

    /**
     * 获取所有的节点链接
     * @return 所有的节点链接
     */
    public NodeLink[] getLinks() {
        // Returns a new array on every call; later addLink calls do not change an array already
        // returned.
        return links.toArray(new NodeLink[links.size()]);
    }

    /**
     * 重置分析的上下文
     */
    public void reset() {
        links.clear();
    }
}
