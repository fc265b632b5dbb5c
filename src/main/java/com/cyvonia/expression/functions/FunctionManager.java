/*
 * Registry of functions, kept both in registration order and in a map keyed by upper-cased name,
 * so lookups by name ignore case. register and unregister keep the two structures in step. Any
 * name or title passed in must be non-null, since it is upper-cased first.
 */
package com.cyvonia.expression.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FunctionManager
{
    private ArrayList _Functions;
    private HashMap _NameSearch;

    public FunctionManager()
    {
        this._Functions = new ArrayList();
        this._NameSearch = new HashMap();
    }

    public int size()
    {
        return this._Functions.size();
    }
    public Function get(int index)
    {
        return (Function)this._Functions.get(index);
    }

    public boolean exist(String title)
    {
        if(this._NameSearch.get(title.toUpperCase())!=null)
            return true;
        return false;
    }

    public Function find(String title)
    {
        return (Function)this._NameSearch.get(title.toUpperCase());
    }

    /**
     * A different function already holding the same name is refused with false. Registering the
     * same instance again returns true without adding a duplicate.
     */
    public boolean register(Function func)
    {
        String name = func.getName().toUpperCase();
        Function exist = (Function)this._NameSearch.get(name);
        if(exist!=null && exist!=func)
            return false;
        if(exist==null){
            this._Functions.add(func);
            this._NameSearch.put(name, func);
        }
        return true;
    }

    public Function unregister(String title)
    {
        // Removal from the list uses Function.equals, which matches on name.
        Function func = (Function)this._NameSearch.remove(title.toUpperCase());
        if(func!=null)
            this._Functions.remove(func);
        return func;
    }

    /**
     * Appends to the caller's list without clearing it first.
     */
    public void listFunctions(List list)
    {
        list.addAll(this._Functions);
    }
}
