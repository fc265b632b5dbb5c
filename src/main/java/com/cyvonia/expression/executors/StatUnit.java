/*
 * Declares a statistic unit that folds a stream of values into one result: reset clears it,
 * statistic feeds each value, and getResult reads the outcome. getStatKind reports one of the
 * STAT_KIND codes below.
 */
package com.cyvonia.expression.executors;

import com.cyvonia.expression.data.AbstractData;

/**
 * Interface of Statistic-Unit
 *
 */
public interface StatUnit
{
    public static final int STAT_KIND_NONE = 0;
    public static final int STAT_KIND_SUM = 1;
    public static final int STAT_KIND_COUNT = 2;
    public static final int STAT_KIND_AVG = 3;
    public static final int STAT_KIND_MAX = 4;
    public static final int STAT_KIND_MIN = 5;
    public static final int STAT_KIND_FIRST = 6;
    public static final int STAT_KIND_LAST = 7;

    int getStatKind();

    int getResultType();

    AbstractData getResult();

    void reset();

    void statistic(AbstractData value);
}
