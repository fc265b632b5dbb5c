/*
 * Represents a conditional expression whose condition, then branch and else branch are kept as
 * three children in that fixed order. setIfThenElse must run before the node is evaluated,
 * numbered or rendered: it rejects a node with both branches empty, fills a missing branch with a
 * constant null value of the other branch's type, and requires two given branches to share a
 * result type. computeResult evaluates only the chosen branch, optimize folds a constant condition
 * down to one branch, and the tree can be rendered as Java source, a SQL CASE expression or
 * expression text.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.types.IntValue;
import com.cyvonia.util.StringUtils;

import java.io.PrintWriter;

/**
 * IfThen节点
 */
public class IfThenElseNode extends Node {

    /**
     * If检查节点
     */
    private Node ifNode;

    /**
     * Then节点
     */
    private Node thenNode;

    /**
     * Else节点
     */
    private Node elseNode;

    /**
     * 构造函数
     * @param token 节点标识
     */
    public IfThenElseNode(Token token) {
        super(token);
    }

    /***
     * 返回IF节点。
     */
    public Node getIfNode() {
        return ifNode;
    }

    /**
     * 返回THEN节点。
     */
    public Node getThenNode() {
        return thenNode;
    }

    /**
     * 返回ELSE节点。
     */
    public Node getElseNode() {
        return elseNode;
    }

    /**
     * A then branch counts as void only when it is a constant node whose result type is 0; a
     * non-constant node of type 0 is not void.
     */
    public boolean isThenVoid() {
        if (thenNode instanceof StaticDataNode && thenNode.getResultType() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as isThenVoid, applied to the else branch.
     */
    public boolean isElseVoid() {
        if (elseNode instanceof StaticDataNode && elseNode.getResultType() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置相应的If\Then\Else操作
     * @param ifNode If运算树
     * @param thenNode Then运算树
     * @param elseNode Else运算树
     */
    public void setIfThenElse(Node ifNode, Node thenNode, Node elseNode) throws ExpressionException {
        // A branch is missing when it is null or the shared VoidNode.VOID; at least one must be
        // present, while the condition is stored without any check.
        if ((thenNode == null || thenNode == VoidNode.VOID)
                && (elseNode == null || elseNode == VoidNode.VOID))
            throw new ExpressionException("IF语句的THEN和ELSE部分不能同时为空");
        if (thenNode != null && thenNode != VoidNode.VOID) {
            if (elseNode == null || elseNode == VoidNode.VOID) {
                // Filling the absent else with a constant of the then branch's type keeps both
                // branches at one result type for getResultType and code generation.
                int dt = thenNode.getResultType();
                // 缺省分支使用对应类型的空值，布尔型取TRUE
                AbstractData nv = DataType.getNullValue(dt);
                if (nv.dataType == 4)
                    nv = BoolData.TRUE;
                elseNode = new StaticDataNode(Token.Empty, nv);
            } else if (elseNode.getResultType() != thenNode.getResultType())
                throw new ExpressionException("IF语句的THEN和ELSE部分返回值必须相同");
        } else {
            // Reached only when then is missing and else is present, since both missing was
            // rejected above; the mirror fill gives then the else branch's type with the same
            // type-4 substitution.
            int dt = elseNode.getResultType();
            AbstractData nv = DataType.getNullValue(dt);
            if (nv.dataType == 4)
                nv = BoolData.TRUE;
            thenNode = new StaticDataNode(Token.Empty, nv);
        }
        // Fields are assigned only after every check passes, so a thrown exception leaves the
        // earlier children in place.
        this.ifNode = ifNode;
        this.thenNode = thenNode;
        this.elseNode = elseNode;
    }

    /**
     * 返回运算结果会产生怎样的数据类型
     * @return 数据类型
     */
    @Override
    public int getResultType() {
        // Prefers the else branch's type, falling back to then's only when else is a void constant
        // of type 0.
        return isElseVoid() ? thenNode.getResultType() : elseNode.getResultType();
    }

    /**
     * 返回运算的结果
     * @param context 运算容器
     * @return 运算结果数据对象
     */
    @Override
    public AbstractData computeResult(DataContext context) throws ExpressionException {
        // Only the branch the condition selects is computed, so the other branch's errors cannot
        // surface during this evaluation.
        if (ifNode.computeResult(context).getAsBool()) {
            return thenNode.computeResult(context);
        } else {
            return elseNode.computeResult(context);
        }
    }

    /**
     * 返回子节点的数量
     * @return 子节点的数量
     */
    @Override
    public int getChildCount() {
        return 3;
    }

    /**
     * 返回相应的子节点
     * @param index 子节点的索引值
     * @return 子节点
     */
    @Override
    public Node getChild(int index) {
        // Indexes 0, 1 and 2 map to condition, then and else, matching getChildCount; any other
        // index yields null.
        if (index == 0)
            return ifNode;
        if (index == 1)
            return thenNode;
        if (index == 2)
            return elseNode;
        return null;
    }

    /**
     * 生成本节点序号标识和所所有子节点的序号标识
     * @param idSeed 序号标识初始值持有引用
     */
    @Override
    protected void generateID(IntValue idSeed) {
        // Numbers in pre-order: starting from generateID() with seed 1, this node gets "2", the
        // condition "3", and the then branch continues after the condition's last number.
        idSeed.value++;
        this.id = Integer.toString(idSeed.value);
        ifNode.generateID(idSeed);
        thenNode.generateID(idSeed);
        elseNode.generateID(idSeed);
    }

    /**
     * 释放表达式解析时创建的中间信息
     */
    @Override
    public void releaseParsingInfo() {
        // Each child releases its parsing info before a DynamicDataNode child is swapped for its
        // running agent, so the release reaches the original node.
        token = null;
        ifNode.releaseParsingInfo();
        if (ifNode instanceof DynamicDataNode)
            ifNode = ((DynamicDataNode) ifNode).getRunningAgent();
        thenNode.releaseParsingInfo();
        if (thenNode instanceof DynamicDataNode)
            thenNode = ((DynamicDataNode) thenNode).getRunningAgent();
        elseNode.releaseParsingInfo();
        if (elseNode instanceof DynamicDataNode)
            elseNode = ((DynamicDataNode) elseNode).getRunningAgent();
    }

    /**
     * 生成Java代码的处理
     * @param writer 外部生成的Java源代码流
     * @param resultID 结果数据的ID（如若有，需要给数据赋值时处理成一个表达式）
     * @param isAssign 是输出计算结果(false)还是生成赋值语句(true)
     */
    @Override
    public void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
        // 两分支都已经处理为相同数据类型
        writer.print("boolean  v");
        // The v and n local names are built from the condition's id, so generateID must have run
        // first; a null id would print as "null" in both names.
        writer.print(ifNode.getID());
        writer.print(";");
        writer.print("boolean  n");
        writer.print(ifNode.getID());
        writer.print(";\n");

        ifNode.generateJavaCode(writer, ifNode.getID(), isAssign);

        // With result type 0 neither branch gets a result id; otherwise both receive the caller's
        // resultID.
        if (this.getResultType() == 0) {
            writer.print("if (v");
            writer.print(ifNode.getID());
            writer.print(") {");
            thenNode.generateJavaCode(writer, null, isAssign);
            writer.print("} else {");
            elseNode.generateJavaCode(writer, null, isAssign);
            writer.print("}");
        } else {
            writer.print("if (v");
            writer.print(ifNode.getID());
            writer.print(") {");
            thenNode.generateJavaCode(writer, resultID, isAssign);
            writer.print("} else {");
            elseNode.generateJavaCode(writer, resultID, isAssign);
            writer.print("}");
        }
    }

    /**
     * 判断本节点及子节点能否转换为SQL表达式
     * @param databaseType 数据库访问类型
     * @return 是否能转换
     */
    @Override
    public boolean canConvertToSQL(int databaseType) {
        // A null condition fails at once; a void branch is not checked.
        if (ifNode == null || !ifNode.canConvertToSQL(databaseType))
            return false;
        if (!isThenVoid() && !thenNode.canConvertToSQL(databaseType))
            return false;
        if (!isElseVoid() && !elseNode.canConvertToSQL(databaseType))
            return false;
        return true;
    }

    /**
     * 以SQL表达式格式来生成表达式
     * @param dbType 数据库访问类型
     * @param sqlBuffer SQL表达式字符串流
     * @param isAssign 是输出计算结果(false)还是生成赋值语句(true)
     */
    @Override
    public void generateSQLExpression(int dbType, StringBuffer sqlBuffer, boolean isAssign) throws ExpressionException {
        // For a void then branch the condition is negated and else becomes the only THEN result,
        // e.g. leaf condition c gives (CASE WHEN NOT (c = 1) THEN x END).
        boolean thenVoid = isThenVoid();

        sqlBuffer.append(" (CASE WHEN ");
        if (thenVoid)
            sqlBuffer.append("NOT (");
        // A condition with no children is compared with = 1 to form a SQL predicate; a composite
        // condition is emitted as it stands.
        if (ifNode.getChildCount() == 0) {
            ifNode.generateSQLExpression(dbType, sqlBuffer, isAssign);
            sqlBuffer.append(" = 1");
        } else
            ifNode.generateSQLExpression(dbType, sqlBuffer, isAssign);
        if (thenVoid)
            sqlBuffer.append(") ");
        sqlBuffer.append(" THEN ");
        if (thenVoid) {
            elseNode.generateEvalSQLExpression(dbType, sqlBuffer);
        } else {
            thenNode.generateEvalSQLExpression(dbType, sqlBuffer);
            // Without an ELSE clause, a SQL CASE yields NULL when the condition fails.
            if (!isElseVoid()) {
                sqlBuffer.append(" ELSE ");
                elseNode.generateEvalSQLExpression(dbType, sqlBuffer);
            }
        }
        sqlBuffer.append(" END) ");
    }

    /**
     * 以SQL表达式格式来生成表达式
     * @param dbType 数据库访问类型
     * @param sqlBuffer SQL表达式字符串流
     */
    @Override
    public void generateEvalSQLExpression(int dbType, StringBuffer sqlBuffer) throws ExpressionException {
        generateSQLExpression(dbType, sqlBuffer, false);
    }


    /**
     * 生成字符串表达式
     * @param buffer 外部生成的表达式源代码流
     * @param translator 代码转换器
     */
    @Override
    protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
        // A translator that handles this node writes its own text and suppresses the default
        // layout.
        if (translator.translate(buffer, this))
            return;

        buffer.append("if ");
        ifNode.build(buffer, translator);
        buffer.append(" then").append(StringUtils.LINE_SEPARATOR);
        // The then branch goes on the line after the condition, indented four spaces;
        // VoidNode.VOID writes nothing there.
        if (thenNode != VoidNode.VOID) {
            buffer.append("    ");
            thenNode.build(buffer, translator);
        }

        // An else branch holding a null constant or a VoidNode is left out of the text entirely.
        boolean noElse = false;
        if (elseNode instanceof StaticDataNode) {
            if (((StaticDataNode)elseNode).getStaticData().isNull)
                noElse = true;
        } else if (elseNode instanceof VoidNode) {
            noElse = true;
        }

        if (!noElse) {
            buffer.append(StringUtils.LINE_SEPARATOR).append("else");
            // A nested IfThenElseNode follows "else " on the same line, reading as else if; any
            // other else branch goes indented on its own line.
            if (elseNode instanceof IfThenElseNode)
                buffer.append(' ');
            else
                buffer.append(StringUtils.LINE_SEPARATOR).append("    ");
            elseNode.build(buffer, translator);
        }
    }

    /**
     * 在已有数据的环境中优化表达式
     * @param context 数据运行环境
     * @return 取决于环境数据所优化的表达式
     */
    @Override
    public Node optimize(DataContext context) throws ExpressionException {
        // A condition depending on dynamic data cannot be folded, and the inherited optimize
        // returns this node unchanged.
        if (ifNode.hasDynamicDataNode())
            return super.optimize(context);

        // 此刻一定具有常量值
        AbstractData v = ifNode.computeResult(context);
        // The chosen branch replaces the whole node and tryOptimize repeats until it returns
        // itself; the other branch is dropped.
        Node current = v.getAsBool() ? thenNode : elseNode;
        return tryOptimize(current, context);
    }

    /**
     * 节点树访问者的进入处理
     * @param visitor 表达式树访问者
     * @param parentResult 进入时获得的相关节点关联结果（如若有）
     * @param data 节点树访问者使用到的相关数据
     */
    @Override
    public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
        // A null result from enter skips all three children and the exit call.
        TResult result = visitor.enterIfThenElseNode(this, parentResult, data);
        if (result != null) {
            ifNode.accept(visitor, result, data);
            thenNode.accept(visitor, result, data);
            elseNode.accept(visitor, result, data);
            result = visitor.exitIfThenElseNode(this, parentResult, result, data);
        }
        return result;
    }

    /**
     * 映射的Disposal处理
     */
    @Override
    public void dispose() {
        // Each child is disposed and then cleared, so a second dispose finds null fields and does
        // nothing.
        if (ifNode != null) {
            ifNode.dispose();
            ifNode = null;
        }
        if (thenNode != null) {
            thenNode.dispose();
            thenNode = null;
        }
        if (elseNode != null) {
            elseNode.dispose();
            elseNode = null;
        }
    }

    /**
     * 返回容器是否已经执行过Disposal处理了
     */
    @Override
    public boolean isDisposed() {
        // Only the condition is checked, so a node before setIfThenElse also reports itself
        // disposed.
        if (ifNode == null)
            return true;
        return false;
    }
}
