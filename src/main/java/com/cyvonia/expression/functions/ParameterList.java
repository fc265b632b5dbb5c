/*
 * Ordered list of Parameter objects for one Function. The order of appends is the parameter
 * position, and get throws for an index outside 0 to size-1.
 */
package com.cyvonia.expression.functions;

import java.util.ArrayList;

final class ParameterList
{
    private ArrayList _Params;

    ParameterList()
    {
        this._Params = new ArrayList(0);
    }

    public int size()
    {
        return this._Params.size();
    }

    public Parameter get(int index)
    {
        return (Parameter)this._Params.get(index);
    }

    public void append(Parameter param)
    {
        this._Params.add(param);
    }
}
