/*
 * Builds an operation tree from the flat node list inherited from NodeList by folding each
 * operator with its neighbouring operands, highest priority first. When candidate-operator nodes
 * are present, buildOperationTree steps through their operator choices like an odometer, with the
 * last candidate changing fastest, until one combination folds into a single node. The three
 * operator lists are scratch state that is cleared at the start of each attempt.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.CandidateOperatorsNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.OperatorNode;
import com.cyvonia.expression.nodes.VoidNode;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.token.Token;
import com.cyvonia.lists.IntList;

import java.util.ArrayList;

/**
 * 节点树的重建算法
 * <p>
 * 此处只负责根据运算符的优先级等构建节点树
 * </p>
 */
public class NodeTreeBuilder extends NodeList {
    /**
     * Passed to checkResultType so that each operator can validate its operand types within this
     * parse.
     */
    private ParseContext context;

    /**
     * Parallel lists kept in the same order, from highest to lowest priority: the operator node,
     * its index in _Nodes, and its priority.
     */
    private ArrayList operatorNodes = new ArrayList(10);
    private IntList operatorIndexs = new IntList(10);
    private IntList operatorPriorities = new IntList(10);

    public NodeTreeBuilder(ParseContext context) {
        this.context = context;
    }


    protected Node buildOperationTree() throws ExpressionException {
        ArrayList candidates = new ArrayList();

        // 首先查找所有的候选节点
        for (int i = 0; i < _Nodes.size(); i++) {
            Node node = (Node) _Nodes.get(i);
            if (node instanceof CandidateOperatorsNode) {
                candidates.add(node);
            }
        }
        // 如果当前并不存在候选节点的话，尝试构建操作树，构建失败就抛出异常，否则直接返回操作树的结果
        if (candidates.size() == 0) {
            // Without candidates there is only one arrangement, so any failure is thrown at once.
            return tryBuildOperationTree(true);
        }

        // 如果存在候选节点的话，那么循环的从最后一个候选节点开始转换运算符
        // 如果转换后的操作树重建成功表示找到了合适的重建手段，则直接返回重建的操作树
        // 否则将调整过运算符的候选节点复位到最初的排列顺序

        int level = candidates.size() - 1;
        while (level >= 0) {
            Node result = tryBuildOperationTree(false);
            if (result != null) {
                return result;
            }

            // 如果操作树重建失败，那么就需要尝试更改候选节点的运算符, 在无法更改当前节点的运算符的情况下
            // 就转向更外层的候选节点进行重试

            CandidateOperatorsNode con = (CandidateOperatorsNode) candidates.get(level);
            while (true) {
                // With candidates A and B, B advances until it runs out; then A advances, B is
                // reset, and the whole list is tried again.
                if (con.tryNextOperator()) {
                    // 如果尝试调整运算符成功，则直接重新开始尝试重建

                    // 外层的候选节点的运算符也需要复位到最初的状态
                    for (int i = level + 1; i < candidates.size(); i++) {
                        con = (CandidateOperatorsNode) candidates.get(i);
                        con.resetOperator();
                    }
                    level = candidates.size() - 1;
                    break;
                } else {
                    // 如果无法调整运算符，那么就转向外层的候选节点
                    level--;
                    // Every candidate has run out; leaving the loop leads to the attempt that
                    // throws.
                    if (level < 0) break;
                    con = (CandidateOperatorsNode) candidates.get(level);
                }
            }
        }

        // 所有候选运算符的组合都重建失败，以抛出异常的方式重建以报告错误
        tryBuildOperationTree(true);
        return null;
    }


    /**
     * 尝试根据节点的优先级，重建节点以及获取候选运算符的运算优先级，将运算符包括操作数移除掉
     * <p>
     * 如果重建不成功的话，根据raiseError自动选择是返回null还是抛出异常
     * </p>
     *
     * @param raiseError 是否抛出异常
     * @return 重建的操作树根节点
     */
    protected Node tryBuildOperationTree(boolean raiseError) throws ExpressionException {
        operatorNodes.clear();
        operatorIndexs.clear();
        operatorPriorities.clear();

        // 首先将所有的操作运算符节点按照优先级进行排序
        for (int i = 0; i < _Nodes.size(); i++) {
            Node node = (Node) _Nodes.get(i);
            if (node instanceof OperatorNode) {
                // i is the position in the original list; equal priorities keep their
                // left-to-right order.
                insertOperatorNode((OperatorNode) node, i);
            }
        }

        // Works on a copy, so a failed attempt leaves _Nodes intact for the next combination of
        // candidates.
        ArrayList nodes = (ArrayList) _Nodes.clone();
        // 按照从高到低优先级的顺序进行移除
        for (int i = 0; i < operatorNodes.size(); i++) {
            int nodeIndex = operatorIndexs.get(i);
            OperatorNode node = (OperatorNode) operatorNodes.get(i);
            Operator operator = node.getOperator();

            // 移除操作符，并记录下来当前的所有操作符的位置
            Node operand1 = VoidNode.VOID;
            Node operand2 = VoidNode.VOID;
            if (operator.needPrevOperand()) {
                if (nodeIndex <= 0) {
                    if (raiseError) {
                        throw new ParseException(node.getToken(), "左操作数无效");
                    } else {
                        return null;
                    }
                }
                operand1 = (Node) nodes.get(nodeIndex - 1);
                if (operand1.getResultType() == 0 || operand1.getResultType() == 15) {
                    if (raiseError) {
                        throw new ParseException(new Token(operand1.getToken(), node.getToken()), "左操作数无效");
                    } else {
                        return null;
                    }
                }
            }
            if (operator.needSuccOperand()) {
                if (nodeIndex + 1 >= nodes.size()) {
                    if (raiseError) {
                        throw new LuckRightOperandError(node.getToken(), "缺少右操作数");
                    } else {
                        return null;
                    }
                }
                operand2 = (Node) nodes.get(nodeIndex + 1);
                if (operand2.getResultType() == 0 || operand2.getResultType() == 15) {
                    if (raiseError) {
                        throw new ParseException(new Token(node.getToken(), operand2.getToken()), "右操作数无效");
                    } else {
                        return null;
                    }
                }
            }
            // 设置操作数后检查运算符与操作数的类型是否匹配
            node.setOperand(operand1, operand2);
            // A result type of 15 after the operands are set means the operator rejects them.
            if (node.checkResultType(context) == 15) {
                if (raiseError) {
                    throw new ParseException(node.getToken(), "操作符与操作数不匹配");
                } else {
                    return null;
                }
            }
            // The right operand is removed first so that the left operand's index nodeIndex - 1
            // stays valid. In a+b*c, "*" at index 3 folds first; c and then b are removed, leaving
            // [a, +, *], and "+" at index 1 then takes a and the "*" node.
            if (operator.needSuccOperand()) {
                nodes.remove(nodeIndex + 1);
                operatorIndexs.adjustGreater(nodeIndex, -1);
            }
            if (operator.needPrevOperand()) {
                nodes.remove(nodeIndex - 1);
                operatorIndexs.adjustGreater(nodeIndex - 1, -1);
            }
        }

        // More than one node left means some values were never joined by an operator; an empty
        // list yields the void node.
        if (nodes.size() > 1) {
            if (raiseError) {
                throw new ParseException(((Node) nodes.get(1)).getToken(), "不可识别");
            } else {
                return null;
            }
        } else if (nodes.size() == 1) {
            return (Node) nodes.get(0);
        } else {
            return VoidNode.VOID;
        }
    }

    /**
     * 将一个操作节点按优先级从高到低插入到这个排序列表中
     *
     * @param node  操作节点
     * @param index 节点在列表中的位置
     */
    public void insertOperatorNode(OperatorNode node, int index) {
        // A new entry goes before the first one with a strictly lower priority, so priorities
        // [5,3] plus a new 3 give [5,3,3].
        int priority = node.getOperator().getPriority();
        int insPos = operatorPriorities.size();
        for (int i = 0; i < operatorPriorities.size(); i++) {
            int difference = priority - operatorPriorities.get(i);
            if (difference > 0) {
                insPos = i;
                break;
            }
        }

        operatorNodes.add(insPos, node);
        operatorIndexs.insert(insPos, index);
        operatorPriorities.insert(insPos, priority);
    }
}
