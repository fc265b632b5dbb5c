/*
 * Holds the operators that share one sign in an array sorted from highest to lowest priority, with
 * at most one operator per priority value. addOperator doubles the array when it is full and
 * inserts by shifting later entries right. get(i) then reads the operators in that order.
 */
package com.cyvonia.expression.operators;

/**
 * 按符号列出的操作符，一个符号可能对应有多个操作符（按照优先级的顺序排列）
 * 该类用于操作符的冲突处理。
 * 
 */
public final class CandidateOperators {
	private int operatorCount = 0;
	private Operator[] operators = null;

	/**
	 * 向候选操作符列表中添加一个操作符，按照操作符优先级由高到低排列
	 * 
	 * @param operator 要添加的操作符
	 * @return 如果候选操作符中已经存在优先级相等的操作符，则返回false，不再继续加入
	 */
	public boolean addOperator(Operator operator) {
		// Capacity starts at 2 and doubles when full, e.g. the third add copies two entries into a
		// new array of four.
		if (operators == null) {
			operators = new Operator[2];
		} else if (operatorCount >= operators.length) {
			Operator[] ns = new Operator[operators.length * 2];
			System.arraycopy(operators, 0, ns, 0, operatorCount);
			operators = ns;
		}
		
		// 找插入位置
		int insPos = operatorCount; 	// 默认插在最后
		for (int i = 0; i < operatorCount; i++) {
			int difference = operator.priority - operators[i].priority;
			// A duplicate priority returns false and stores nothing, although the array may
			// already have grown.
			if (difference == 0) 
				return false;	// 优先级相同，返回失败
			
			// The first entry with lower priority marks the slot, e.g. with priorities 50 and 30,
			// adding 41 gives 50, 41, 30.
			if (difference > 0) {
				// 已经找到了插入位置
				insPos = i;
				break;
			}
		}
		
		// 插入位置后面的元素后移一位，并在该位置插入这个操作符
		for (int i = operatorCount; i > insPos; i--) {
			operators[i] = operators[i - 1];
		}
		operators[insPos] = operator;
		operatorCount++;
		
		return true;
	}
	
	public int size() {
		return operatorCount;
	}
	
	// 下标从0开始，得到的依然是优先级从高到低
	public Operator get(int index) {
		return operators[index];
	}
}
