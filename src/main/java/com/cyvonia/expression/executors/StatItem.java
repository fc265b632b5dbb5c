/*
 * Turns a statistic kind name into its StatUnit kind number by scanning the name table row by row.
 */
package com.cyvonia.expression.executors;

import com.cyvonia.expression.ExpressionException;

/**
 * 统计项：识别数据项限定属性中的统计类型名称。
 */
public final class StatItem {
    /**
     * Each row index must equal its kind number, because parseStatKind indexes the rows by kind.
     * Row 0 is empty.
     */
    private static final String[][] KIND_NAMES = {
        {},
        {"SUM", "求和", "合计"},
        {"COUNT", "计数", "个数"},
        {"AVG", "平均", "平均值"},
        {"MAX", "最大", "最大值"},
        {"MIN", "最小", "最小值"},
        {"FIRST", "第一", "首个"},
        {"LAST", "最后", "末个"},
    };

    private StatItem() {
    }

    /**
     * @param name 统计类型名称（英文不区分大小写，或中文）
     * @return {@link StatUnit}中的统计类型
     * @throws ExpressionException 不是统计类型名称
     */
    public static int parseStatKind(String name) throws ExpressionException {
        // Null or blank names match no entry and end in the exception. A name such as " avg "
        // matches the AVG row.
        String key = name == null ? "" : name.trim();
        for (int kind = StatUnit.STAT_KIND_SUM; kind <= StatUnit.STAT_KIND_LAST; kind++) {
            for (String kindName : KIND_NAMES[kind]) {
                if (kindName.equalsIgnoreCase(key)) {
                    return kind;
                }
            }
        }
        throw new ExpressionException("限定属性“" + name + "”不是统计类型");
    }
}
