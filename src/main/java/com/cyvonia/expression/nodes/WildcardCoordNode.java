/*
 * Static data node whose integer value starts as IntData.NULL and can later be replaced through
 * setWildcardValue.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.token.Token;

public class WildcardCoordNode extends StaticDataNode {

	public WildcardCoordNode(Token token) {
		super(token, IntData.NULL);
	}

	public void setWildcardValue(IntData newValue) {
		staticValue = newValue;
	}
	
}
