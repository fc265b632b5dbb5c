/*
 * Holds one named expression value whose data type is fixed by the type code given at
 * construction; later assignments must match that type or auto-convert to it.
 */
package com.cyvonia.expression.var;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;

/**
 * 变量对象。
 */

public class Variable {

	private String varName;					// 变量名称。
	private String varTitle;				// 变量标题。
	private AbstractData varValue;			// 变量值。
	private boolean readOnly;				// 是否是只读属性。

	/**
	 * 构造函数。
	 * @param varName
	 */
	public Variable(String varName, int varType) {
		this.varName = varName;
		// The title equals the name until setVarTitle replaces it.
		this.varTitle = varName;
		this.readOnly = false;
		// The type's null value from AbstractData sets the dataType that every later assignment is
		// checked against.
		this.varValue = AbstractData.getNullValue(varType);
	}

	// 获得变量名称。
	public String getVarName(){
		return this.varName;
	}

	// 获得变量名称标题。
	public String getVarTitle(){
		return this.varTitle;
	}

	// 设置变量名称标题。
	public void setVarTitle(String value) {
		this.varTitle = value;
	}

	/**
	 * 是否是常量。
	 * @return
	 */
	public boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * 设置是否是常量。
	 * @param value
	 */
	public void setIsReadOnly(boolean value) {
		this.readOnly = value;
	}

	/**
	 * 获得变量的值。
	 * @return
	 */
	public AbstractData getVarValue(){
		return this.varValue;
	}

	/**
	 * 设置变量值。
	 * @param value
	 * @throws com.cyvonia.expression.data.DataTypeError
	 */
	public void setVarValue(AbstractData value) throws DataTypeError{
		// A differing type is converted to the held type when canAutoConvert allows it; otherwise
		// DataTypeError is thrown and the old value stays.
		if (this.varValue.dataType != value.dataType) {
			if (!AbstractData.canAutoConvert(value.dataType, this.varValue.dataType)) {
				throw new DataTypeError("变量类型不一致，不能赋值");
			}
			value = value.convertTo(this.varValue.dataType);
		}
		this.varValue = value;
	}
}
