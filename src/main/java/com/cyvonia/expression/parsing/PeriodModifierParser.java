/*
 * Recognises period modifiers in two ways. At the start of a fragment, parseNext turns a sign
 * token plus a following token, or one number-unit or period-title token, into a string constant
 * node. It does so only when the next token is "," or "]" and PeriodModifier accepts the text. The
 * static parsePeriodModifier instead scans parsed nodes, merges each constant string that reads as
 * a period description into one modifier, and removes those nodes.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.token.TokenList;
import com.cyvonia.lists.IntList;
import com.cyvonia.period.PeriodConsts;
import com.cyvonia.period.PeriodModifier;

/**
 * 周期修饰符的局部分析器
 * <p>
 * 需要识别两种不同的表达方式：<+-><整数>[年月周天旬小时分秒] <DateTypeTitle/DateTypeName/DateTypeSign>
 * </p>
 */
public class PeriodModifierParser implements LocalParser {

    public static final PeriodModifierParser INSTANCE = new PeriodModifierParser();

    private PeriodModifierParser() {
    }

    @Override
    public Node parseNext(GlobalParser globalParser, TokenList parsingToken, String current, Node previousNode) throws ExpressionException {
        if (previousNode != null) {// 此处只需要分析新的表达式片段
            return null;
        }
        if ("+".equals(current) || "-".equals(current)) {// 根据开头符号判断是否需要进一步的分析
            // "+" followed by "3d" gives "+3d"; this requires a digit right after the sign and a
            // non-digit at the end, so "+3" is skipped.
            String periodSign = current + parsingToken.getNextNonSpace();
            if (periodSign.length() > 2 && Character.isDigit(periodSign.charAt(1))
                    && !Character.isDigit(periodSign.charAt(periodSign.length() - 1))) {
                Token ps = new Token(parsingToken.getCurrent());
                // Steps onto the number token so that getNextNonSpace looks past it for the
                // terminator.
                parsingToken.moveNextAndSkipSpaces();
                String ending = parsingToken.getNextNonSpace();
                if (",".equals(ending) || "]".equals(ending)) {// 表达式结尾才能判断
                    PeriodModifier test = new PeriodModifier();
                    // parsePeriodModifier returns null when it accepts the text.
                    if (test.parsePeriodModifier(periodSign) == null) {// 识别周期修饰符成功才能返回
                        ps.union(parsingToken.getCurrent());
                        return new StaticDataNode(ps, AbstractData.valueOf(periodSign));
                    }
                }
                // On failure the cursor moves back so that the sign token is left for other
                // parsers.
                parsingToken.movePreviousAndSkipSpaces();
            }
        }
        if (previousNode == null) {// 此处只需要分析新的表达式片段
            String periodSign = current;
            // Single-token form: a token that starts with a digit and ends with a non-digit, or
            // one that titleToType maps to a nonzero type.
            if ((periodSign.length() > 1 && Character.isDigit(periodSign.charAt(0)) && !Character.isDigit(periodSign.charAt(periodSign.length() - 1)))
                    || PeriodConsts.titleToType(current) != 0) {
                Token ps = new Token(parsingToken.getCurrent());
                String ending = parsingToken.getNextNonSpace();
                if (",".equals(ending) || "]".equals(ending)) {// 表达式结尾才能判断
                    PeriodModifier test = new PeriodModifier();
                    if (test.parsePeriodModifier(periodSign) == null) {// 识别周期修饰符成功才能返回
                        ps.union(parsingToken.getCurrent());
                        return new StaticDataNode(ps, AbstractData.valueOf(periodSign));
                    }
                }
            }
        }
        return null;
    }


    /**
     * 根据一个子节点列表，将其中可以成为周期描述子的节点转换为一个周期修饰符
     * <p>
     * 预期周期描述符的表达方式为<+-><整数>[年月周天旬小时分秒] <DateTypeTitle/DateTypeName/DateTypeSign>或者一个表示特殊周期的名称等
     * </p>
     *
     * @param specifications 所有的周期子节点
     * @return 周期修饰符，如果不存在任何周期描述的话返回null
     * @throws ParseException 解析过程中发生的异常
     * @see PeriodModifier#parsePeriodModifier(String)
     */
    public static PeriodModifier parsePeriodModifier(NodeList specifications) throws ParseException {
        PeriodModifier result = null;
        IntList removeIndexs = new IntList();
        for (int i = 0; i < specifications.size(); i++) {
            Node node = specifications.get(i);
            // Only nodes without dynamic data whose result type is 2 are evaluated, with no data
            // context.
            if (!node.hasDynamicDataNode() && node.getResultType() == 2) {
                try {
                    String specification = (node.computeResult(null)).getAsString();
                    if (result == null) {
                        result = new PeriodModifier();
                    }
                    String error = result.parsePeriodModifier(specification);
                    // Compared by reference: the same string object back means this is not a
                    // period description, null means success, and any other string is an error
                    // message.
                    if (error != specification) {// 如果原样返回，表示不是一个周期描述
                        if (error != null) {
                            throw new ParseException(node.getToken(), error);// 解析时发生了异常
                        }
                        removeIndexs.add(i);
                    }
                } catch (ExpressionException error) {
                    // 计算失败的节点不作为周期描述，直接忽略
                }
            }
        }
        // Removes from the highest index down so that the indices still to be removed stay valid.
        for (int i = removeIndexs.size() - 1; i >= 0; --i) {
            specifications.remove(removeIndexs.get(i));
        }
        // A modifier that ends up empty is reported as null, the same as finding no description.
        if (result != null && result.isEmpty()) {
            result = null;
        }
        return result;
    }
}
