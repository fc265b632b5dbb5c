/*
 * Implements the sum statistic for text by concatenating the non-null values, each followed by
 * ';', and wraps the text in a StringData only when getResult is called. Before any value arrives,
 * or after reset, the result is StringData.NULL.
 */
package com.cyvonia.expression.executors;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;

class StringSumUnit implements StatUnit
{
    private StringBuffer total;
    private AbstractData result;

    StringSumUnit()
    {
        this.total = new StringBuffer(255);
        this.result = StringData.NULL;
    }

    @Override
    public int getStatKind()
    {
        return STAT_KIND_SUM;
    }

    @Override
    public int getResultType()
    {
        return 2;
    }

    @Override
    public AbstractData getResult()
    {
        // result is built lazily after new values have been appended
        if (this.result == null)
            this.result = new StringData(this.total.toString());
        return this.result;
    }

    @Override
    public void reset()
    {
        this.total.setLength(0);
        this.result = StringData.NULL;
    }

    @Override
    public void statistic(AbstractData value)
    {
        // Null values are skipped, so feeding only nulls leaves the result at StringData.NULL.
        // Values "a" then "b" give "a;b;", with a trailing separator.
        if (!value.isNull)
        {
            this.total.append(value.getAsString());
            this.total.append(';');
            // Clearing the cached result forces getResult to rebuild it from the updated buffer.
            this.result = null;
        }
    }
}
