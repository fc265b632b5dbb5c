/*
 * Runs parse-time checking for one operator node. The node's operator classifies its operand
 * nodes, and check turns code 15 into a mismatch ParseException and 16 into an undetermined-type
 * ParseException, both tied to the node's token. Every other code passes silently.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.NodeLink;
import com.cyvonia.expression.nodes.OperatorNode;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.expression.parsing.ParseException;

public class OperatorLink implements NodeLink {
	private OperatorNode operator;

	public OperatorLink(OperatorNode operator) {
		this.operator = operator;
	}

	@Override
	public void check(ParseContext context) throws ExpressionException {
		int resultType = this.operator.getOperator().checkResultType(operator.getOperand1(), operator.getOperand2(),
				context);
		switch (resultType) {
		case 15:
			throw new ParseException(this.operator.getToken(), "操作符与操作数不匹配");
		case 16:
			throw new ParseException(this.operator.getToken(), "操作数的类型无法判定");
		}
	}
}
