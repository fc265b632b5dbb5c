/*
 * Selects one operator from a list of candidates by keeping an index into the list, and sets the
 * inherited operator field to the candidate at that index. Both constructors pass a null operator
 * to the superclass and then call resetOperator, which reads entry 0, so the list needs at least
 * one candidate. The parser can then call tryNextOperator repeatedly, trying each candidate in
 * list order until one passes its semantic checks or the list runs out, and call resetOperator to
 * start again from the first.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.operators.CandidateOperators;
import com.cyvonia.expression.token.Token;

/**
 * 候选操作符节点类。此类型节点用于表示从若干个候选操作符中选择一个来进行运算的情形。
 * 这些候选操作符可以是有重载作用的操作符，比如“+”既可以用于数值求和，也可以用于字符串拼接；也可以是完全不相关的操作符。
 * 这些情况在解析器生成操作符节点时可能无法立即决定使用哪个操作符，所以构造此节点以便依次尝试各个候选操作符。
 */
public class CandidateOperatorsNode extends OperatorNode {

	/**
	 * 当前操作符索引
	 */
	private int operatorIndex;

	/**
	 * 候选操作符列表
	 */
	private CandidateOperators candidateOperators;

	/**
	 * 构造一个候选操作符节点。由解析器在识别到操作符，但无法确定其具体操作时，构造一个CandidateOperatorsNode。
	 * @param token 用于识别此操作符的符号，例如“+”、“-”、“[”等
	 * @param candidateOperators 候选操作符的列表，解析器必须保证传入的候选操作符列表中至少包括一个可选的操作符
	 */
	public CandidateOperatorsNode(Token token, CandidateOperators candidateOperators) {
		super(token, null);
		
		this.candidateOperators = candidateOperators;
		resetOperator();
	}
	
	/**
	 * 构造一个候选操作符节点。由解析器在识别到操作符，但无法确定其具体操作时，构造一个CandidateOperatorsNode。
	 * @param token 用于识别此操作符的符号，例如“+”、“-”、“[”等
	 * @param candidateOperators 候选操作符的列表，解析器必须保证传入的候选操作符列表中至少包括一个可选的操作符
	 * @param dataMan 为操作符所使用的外部数据存储
	 */
	public CandidateOperatorsNode(Token token, CandidateOperators candidateOperators,
			DataManager dataMan) {
		super(token, null, dataMan);
		
		this.candidateOperators = candidateOperators;
		resetOperator();
	}

	/**
	 * 重置操作符为第一个候选的操作符。
	 * 此方法允许解析器先尝试使用一个候选操作符，如果不符合要求，反复切换到替补的操作符再进行语义分析。
	 */
	public void resetOperator() {
		this.operatorIndex = 0;
		this.operator = this.candidateOperators.get(0);
	}
	
	/**
	 * 尝试获取下一个候选操作符
	 * @return 如果存在下一个候选操作符，则返回true，否则false
	 */
	public boolean tryNextOperator() {
		// Example with 3 candidates: the index moves 0→1→2. The next call returns false and leaves
		// both the index and the operator on the last candidate.
		if ((this.operatorIndex + 1) < this.candidateOperators.size()) {
			this.operatorIndex++;
			this.operator = this.candidateOperators.get(this.operatorIndex);
			
			return true;
		}
		
		return false;
	}
}
