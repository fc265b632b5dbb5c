/*
 * Exposes MoneyStr as an expression function that turns an amount into Chinese currency text, with
 * an optional prefix and suffix. The interpreter path evaluates the three parameter nodes and
 * returns a null string for a null amount. It passes null for any omitted prefix or suffix, then
 * formats the amount through a new ChineseCurrencyFormat. The static callFunction overloads do the
 * same on plain Java values, with the shorter forms passing null for what they leave out. The
 * isNullResult overloads report a null result from the amount flag alone.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.util.ChineseCurrencyFormat;

/**
 * <b>MoneyStr - 中文金额</b><br>
 * 将金额转换成金额中文文本。<br>
 * <b>原型：</b>MoneyStr(money,prefix,suffix)<br>
 * <b>参数：</b><ul>
 * <li>money -[in]- 浮点数，需要转换的金额</li>
 * <li>prefix -[in]- 字符串，用于本次需要输出的前缀，为缺省值时不输出前缀。</li>
 * <li>suffix -[in]- 字符串，用于本次需要输出的后缀，为缺省值时不输出后缀。</li></ul><br>
 * <b>备注：</b>用于将金额转换成金额中文文本，第二、三参数省略时，默认不显示前缀和后缀。<br>
 */
public final class MoneyStr extends Function {

	public MoneyStr() {
		super("MoneyStr", "中文金额", "字符函数");
		setDescription("将金额转换成金额中文文本\n举例：MoneyStr(-1234.56,\"合计：\",\"人民币\")。以\"合计：\"为前缀，以\"人民币\"为后缀，将数值-1234.56转换为中文金额文本，本例返回值为\"合计：壹仟贰佰叁拾肆元伍角陆分人民币\"。本函数第二、三参数省略时默认不显示前缀和后缀。");
		appendParameter("money", "金额数值", 1);
		// Prefix and suffix are registered with the default text "null"; callFunction tests each
		// for VoidData.VOID and hands the formatter a Java null in that case.
		appendParameter("prefix", "输出前缀", 2, true, true, "null");
		appendParameter("suffix", "输出后缀", 2, true, true, "null");
	}

	/**
	 * 判断根据参数列表，判断返回值类型
	 * @param parameters 参数列表
	 * @return 数据类型
	 * @see #judgeResultType(NodeList)
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		return 2;
	}

	/**
	 * 执行函数，获得返回值
	 * @param context 计算所需的上下文环境
	 * @param parameters 参数列表
	 * @see #callFunction(DataContext,NodeList)
	 */
	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		// 首先求出执行函数需要的各个参数
		AbstractData moneyValue = parameters.get(0).computeResult(context);
		// All three nodes are evaluated before the null check, so prefix and suffix are still
		// computed when the amount is null.
		AbstractData prefixValue = parameters.get(1).computeResult(context);
		AbstractData suffixValue = parameters.get(2).computeResult(context);
		
		// Only a null amount gives StringData.NULL, matching isNullResult, which ignores the
		// prefix and suffix flags.
		if (moneyValue.isNull)
			return StringData.NULL;
		String prefix = null;
		if(prefixValue != VoidData.VOID)
			prefix = prefixValue.getAsString();
		String suffix = null;
		if(suffixValue != VoidData.VOID)
			suffix = suffixValue.getAsString();
		ChineseCurrencyFormat formatter = new ChineseCurrencyFormat(prefix, suffix);
		return new StringData(formatter.format(moneyValue.getAsFloat()));
	}

	/**
	 * 在内存中直接根据参数，计算返回值。与callFunction相对应，
	 * 可以减少不必要的类型转换，加快计算速度。
	 * @param number - 浮点数，需要转换的金额
	 * @param prefix - 字符串，用于本次需要输出的前缀，为null时不输出前缀。
	 * @param suffix - 字符串，用于本次需要输出的后缀，为null时不输出后缀。
	 * @see #callFunction(double,String,String)
	 */
	public static final String callFunction(double number, String prefix, String suffix) {
		return new ChineseCurrencyFormat(prefix, suffix).format(number);
	}

	/**
	 * 省略前缀和后缀时都不输出
	 */
	public static final String callFunction(double number) {
		// Passing null for both matches an interpreter call that omits both trailing arguments.
		return callFunction(number, null, null);
	}

	/**
	 * 省略后缀时不输出后缀
	 */
	public static final String callFunction(double number, String prefix) {
		return callFunction(number, prefix, null);
	}

	public static final boolean isNullResult(boolean number) {
		return number;
	}

	/**
	 * The prefix flag is ignored, so only the amount decides whether the result is null.
	 */
	public static final boolean isNullResult(boolean number, boolean prefix) {
		return number;
	}

	/**
	 * 根据各参数是否为空，判断返回值是否为空
	 * @param number - 金额是否为空
	 * @param prefix - 前缀是否为空
	 * @param suffix - 后缀是否为空
	 * @see #isNullResult(boolean,boolean,boolean)
	 */
	public static final boolean isNullResult(boolean number, boolean prefix, boolean suffix) {
		return number;
	}

}
