/*
 * Turns expression text into node trees that can be evaluated: the text is tokenized by the
 * configured ExpressionSyntax, then processAsNode walks the tokens left to right, hands each one
 * to a handler (brackets, strings, dates, numbers, IF/THEN/ELSE, operators, functions, bracketed
 * data items) and gives the flat node list to a NodeTreeBuilder to arrange. Bracketed data items
 * are looked up through the registered DynamicDataFinders in list order, and pluggable
 * LocalParsers registered as priority or substitute parsers get the first or the last say on a
 * token. All parse entry points share one token cursor, one ParseContext and the isParsing flag,
 * so a Parser handles one parse at a time. parseCalcExpression and parseCheckExpression first scan
 * for loop ranges, then parse the same text once for each row and column coordinate pair. Static
 * helpers join condition strings with NOT, AND and OR.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DimensionSet;
import com.cyvonia.expression.base.NameSet;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.DateData;
import com.cyvonia.expression.data.DateTimeData;
import com.cyvonia.expression.data.DefaultDataManager;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.functions.Parameter;
import com.cyvonia.expression.nodes.BracketNode;
import com.cyvonia.expression.nodes.CandidateOperatorsNode;
import com.cyvonia.expression.nodes.CheckExpression;
import com.cyvonia.expression.nodes.CommentNode;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.Expression;
import com.cyvonia.expression.nodes.FunctionNode;
import com.cyvonia.expression.nodes.FunctionNodeCreator;
import com.cyvonia.expression.nodes.IfThenElseNode;
import com.cyvonia.expression.nodes.MutationNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.OperatorNode;
import com.cyvonia.expression.nodes.SequentialOperatorNode;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.nodes.VoidNode;
import com.cyvonia.expression.nodes.WildcardCoordNode;
import com.cyvonia.expression.operators.CandidateOperators;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.token.TokenList;
import com.cyvonia.expression.var.Variable;
import com.cyvonia.expression.var.VariableManager;
import com.cyvonia.lists.IntList;
import com.cyvonia.text.DataConvert;
import com.cyvonia.text.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 表达式的文法分析和解释模块
 * <p>解析器根据表达式词法解析的结果和文法规则将表达式解析成最终的语法树，上面包含了操作数，操作符，函数等等
 * 产生的结果就是一个维护了表达式Token和构成表达式的Node列表的{@link Expression}类对象
 * <p>动态数据项通过注册的{@link DynamicDataFinder}查找
 * @see Expression
 */
public class Parser implements GlobalParser {

    /**
     * The no-argument constructor passes the static DEFAULT_SYNTAX, so every parser built this way
     * works with the same syntax object.
     */
    public Parser() {
        this(DEFAULT_SYNTAX);
    }

    /**
     * The data manager starts as DefaultDataManager.getDefault() until setDataManager replaces it.
     * initKeywords runs from the constructor, so an override in a subclass runs before that
     * subclass's own field initializers.
     */
    public Parser(ExpressionSyntax syntax) {
        this.syntax = syntax;
        this.keywordSet = new HashSet<String>();
        this.dm = DefaultDataManager.getDefault();
        initKeywords();
    }

    /**
     * 初始化默认保留关键字，默认保留关键字有 IF,THEN,ELSE,TRUE,FALSE,NULL
     * 功能上关键字属于标识符，只不过它们不能作为变量或者常量的名称
     */
    protected void initKeywords() {
        // Keywords are stored in upper case because isKeyword upper-cases its argument before the
        // lookup, so "if" and "If" match as well.
        this.keywordSet.add("IF");
        this.keywordSet.add("THEN");
        this.keywordSet.add("ELSE");
        this.keywordSet.add("TRUE");
        this.keywordSet.add("FALSE");
        this.keywordSet.add("NULL");
    }
    
    /**
     * Supplies the tokenizer, the operator and function tables, keyword translation and the
     * data-item mutation table. Every processAs method reads it.
     */
    private ExpressionSyntax syntax;
    @Override
    public ExpressionSyntax getSyntax() {
        return syntax;
    }
    
    /**
     * One token cursor shared by all processAs methods. Each handler leaves the current token on
     * whatever ended its part, such as ")", "," or "]", and the caller reads getCurrent to decide
     * what comes next. For that reason the handlers have to run strictly one after another.
     */
    private TokenList expressionTokens;
    private Set<String> keywordSet;

    /**
     * Passed to every OperatorNode and CandidateOperatorsNode, to operator result-type checks and
     * to each new ParseContext.
     */
    private DataManager dm;
    public DataManager getDataManager() {
        return this.dm;
    }
    public void setDataManager(DataManager dm) {
        this.dm = dm;
    }

    /**
     * Replaces a null group name in the coordinate lookup and in the row and column queries. The
     * name-based findDynamicData(String, String) passes null through unchanged.
     */
    private String defaultFormName = null;
    /**
     * @return 默认表格名称，即在解析过程中，如果没有表格名称的取数项，默认将该表格名称作为取数的目标表格
     */
    public String getDefaultFormName() {
        return this.defaultFormName;
    }
    /**
     * 设置默认表格名称，如果没有表格名称，默认将该表格名称作为取数的目标表格
     * @param value 默认表格名称
     */
    public void setDefaultFormName(String value) {
        this.defaultFormName = value;
    }
    
    /**
     * When set, every accepted expression must pass checkDimensionConsistency against it. When
     * null, no dimension check is made.
     */
    private DimensionSet masterDimensions = null;
    /**
     * 主维度，即在解析过程中，将以此主维度为基准检查产生的数据字段的维度是否与主维度一致
     * @return 主维度
     */
    public DimensionSet getMasterDimensions() {
        return this.masterDimensions;
    }
    /**
     * 设置主维度
     * @param value 主维度, 如果主维度没有设置, 将不检查
     */
    public void setMasterDimensions(DimensionSet value) {
        this.masterDimensions = value;
    }

    /**
     * A cached copy of dataFinders.size(). Each register and unregister method refreshes it, and
     * the lookup loops use it as their bound.
     */
    private int dataFinderSize = 0;
    private ArrayList dataFinders = new ArrayList();

    /**
     * Appends the finder, so it is asked only after every finder already registered has returned
     * null.
     */
    public void registerDataFinder(DynamicDataFinder dataFinder) {
        this.dataFinders.add(dataFinder);
        this.dataFinderSize = this.dataFinders.size();
    }
    public void registerPriorityDataFinder(DynamicDataFinder dataFinder) {
        // Inserts at index 0. When several priority finders are registered, the most recent one is
        // asked first.
        this.dataFinders.add(0, dataFinder); // 优先Finder排在前面
        this.dataFinderSize = this.dataFinders.size();
    }
    public void unregisterDataFinder(DynamicDataFinder dataFinder) {
        this.dataFinders.remove(dataFinder);
        this.dataFinderSize = this.dataFinders.size();
    }

    /**
     * Only from's mode is checked here. buildSequentialNode calls this only after
     * isSequentialDynamic has confirmed that both ends use the same mode.
     */
    private AbstractSequentialData createSequentialData(DynamicDataInfo from, DynamicDataInfo to) {
        if (from.isCoord) {
            return new CoordSequentialData(from, to);
        } else {
            return new ItemSequentialData(from, to);
        }
    }

    /**
     * Enumerates the data items strictly between two endpoint items joined by a sequential
     * operator. next() advances and reports whether a position remains, and findDynamicData looks
     * up the current position. The endpoints themselves are never produced, because they were
     * already parsed as ordinary operands.
     */
    private abstract class AbstractSequentialData {
        public final DynamicDataInfo from;
        public final DynamicDataInfo to;
        public AbstractSequentialData(DynamicDataInfo from, DynamicDataInfo to) {
            this.from = from;
            this.to = to;
        }
        public abstract boolean next();
        public abstract DynamicDataNode findDynamicData() throws ExpressionException;
    }
    /**
     * Walks coordinates row by row. Each row covers the columns from from.colCoord to to.colCoord,
     * and the walk stops before reaching the to cell.
     */
    private final class CoordSequentialData extends AbstractSequentialData {
        public int rowCoord;
        public int colCoord;
        public CoordSequentialData(DynamicDataInfo from, DynamicDataInfo to) {
            super(from, to);
            this.rowCoord = from.rowCoord;
            this.colCoord = from.colCoord;
        }
        @Override
        public boolean next() {
            this.colCoord++;
            if (to.rowCoord == this.rowCoord) { // 同一行
                if (this.colCoord < to.colCoord) { // 小于, 不包含等于
                    return true;
                }
            } else if (this.colCoord <= to.colCoord) { // 包含等于
                return true;
            }
            // 不在同一行或者列坐标超出界限
            this.rowCoord++;
            this.colCoord = from.colCoord;
            if (to.colCoord == this.colCoord) { // 同一列
                if (this.rowCoord < to.rowCoord) { // 小于, 不包含等于
                    return true;
                } else { // 超出范围
                    return false;
                }
            } else {
                if (this.rowCoord <= to.rowCoord) { // 包含等于
                    return true;
                } else { // 超出范围
                    return false;
                }
            }
        }
        @Override
        public DynamicDataNode findDynamicData() throws ExpressionException {
            // Tracing is switched off so that these expansion lookups do not rotate
            // lastDynamicDataInfo and lastPrevDynamicDataInfo, which buildSequentialNode is still
            // reading. The finally block restores tracing even if a finder throws.
            traceDynamicDataInfo = false;
            try {
                return Parser.this.findDynamicData(from.groupName, this.rowCoord, this.colCoord);
            } finally {
                traceDynamicDataInfo = true;
            }
        }
    }
    /**
     * Walks item names by incrementing the trailing digits and stops before the name equal to
     * to.itemName.
     */
    private final class ItemSequentialData extends AbstractSequentialData {
        public String itemName;
        public ItemSequentialData(DynamicDataInfo from, DynamicDataInfo to) {
            super(from, to);
            this.itemName = from.itemName;
        }
        @Override
        public boolean next() {
            this.itemName = increaseString(this.itemName);
            if (this.itemName.compareTo(to.itemName) < 0) {
                return true;
            }
            return false;
        }
        /**
         * Adds one to the string as a decimal counter of equal length, carrying leftwards: "N09"
         * becomes "N10" and "099" becomes "100". An all-nine string wraps to zeros, for example
         * "99" becomes "00". A non-digit reached while carrying, as in "N9" or "N99", returns a
         * fixed marker string, and next() then compares that marker with the end name.
         */
        private String increaseString(String s1) {
            char[] buffer = s1.toCharArray();
            int len1 = buffer.length;
            for (int i = len1 - 1; i >= 0; i--) {
                char ch = buffer[i];
                if (ch < '0' || ch > '9') {
                    return "\u00AD"; // 非数字字符无法递增，返回终止标记
                } else if (ch < '9') {
                    buffer[i] = (char)(ch + 1);
                    break;
                } else {
                    buffer[i] = '0';
                }
            }
            return new String(buffer);
        }
        @Override
        public DynamicDataNode findDynamicData() throws ExpressionException {
            traceDynamicDataInfo = false;
            try {
                return Parser.this.findDynamicData(from.groupName, this.itemName);
            } finally {
                traceDynamicDataInfo = true;
            }
        }
    }
    /**
     * Records the key of one data-item lookup: the group, then either an item name or a row and
     * column pair, plus the specifications written after it. buildSequentialNode compares two of
     * these records.
     */
    private static final class DynamicDataInfo {
        public boolean isValid;
        public String groupName;
        public boolean isCoord;
        public String itemName;
        public int rowCoord;
        public int colCoord;
        /**
         * Final, so each record keeps one list. setInfo and clearInfo empty it, and
         * processAsDynamicData refills it with assignNodes.
         */
        public final NodeList specifications = new NodeList();
        /**
         * Also clears the specifications, as setInfo does; processAsDynamicData assigns an item's
         * own ones after its lookup.
         */
        public void clearInfo() {
            this.isValid = false;
            this.specifications.clear();
        }
        public void setInfo(String groupName, String itemName) {
            this.isValid = true;
            this.specifications.clear();
            this.groupName = groupName;
            this.itemName = itemName;
            this.isCoord = false;
        }
        public void setInfo(String groupName, int rowCoord, int colCoord) {
            this.isValid = true;
            this.specifications.clear();
            this.groupName = groupName;
            this.rowCoord = rowCoord;
            this.colCoord = colCoord;
            this.isCoord = true;
        }
        /**
         * Two records are sequential when both are valid, both use the same mode and the same
         * group, and for names the strings form an ascending run. Coordinates pass as soon as the
         * group matches, with no check on their order. For example "N08" then "N11" passes, while
         * "N11" then "N08" fails.
         */
        public boolean isSequentialDynamic(DynamicDataInfo next) {
            if (this.isValid && next.isValid 
                    && this.isCoord == next.isCoord 
                    && sameString(this.groupName, next.groupName)
                    && (this.isCoord || (!this.isCoord && isSequentialString(this.itemName, next.itemName)))) {
                return true;
            }
            return false;
        }
        private static boolean sameString(String s1, String s2) {
            // Two nulls count as equal, so two lookups that had no group name still match each
            // other.
            if ((s1 == null && s2 == null) || (s1 != null && s1.equals(s2))) {
                return true;
            }
            return false;
        }
        /**
         * Both strings must have equal length. After the common prefix, every remaining character
         * in both must be a digit, and the first differing character of s1 must be lower. For
         * example "A08" and "A11" gives true, "A08" and "B11" gives false because of the letter,
         * and equal strings give false because nothing is left to compare.
         */
        private static boolean isSequentialString(String s1, String s2) {
            if (s1 == null || s2 == null) {
                return false;
            }
            int len1 = s1.length();
            int len2 = s2.length();
            if (len1 != len2) {
                return false;
            }
            int i = 0;
            for (; i < len1; i++) {
                if (s1.charAt(i) != s2.charAt(i)) {
                    break;
                }
            }
            boolean hasLess = false;
            for (int j = i; j < len1; j++) {
                char ch1 = s1.charAt(j);
                if (ch1 < '0' || ch1 > '9') {
                    return false;
                }
                char ch2 = s2.charAt(j);
                if (ch2 < '0' || ch2 > '9') {
                    return false;
                }
                if (!hasLess) {
                    if (ch1 > ch2) {
                        return false;
                    } else {
                        hasLess = true;
                    }
                }
            }
            return hasLess;
        }
    }

    /**
     * The two records hold the two most recent traced lookups. Each new lookup swaps the objects
     * instead of allocating a new one, so a sequential operator placed between two items can see
     * both of its endpoints.
     */
    private boolean traceDynamicDataInfo = true;
    private DynamicDataInfo lastPrevDynamicDataInfo = new DynamicDataInfo();
    private DynamicDataInfo lastDynamicDataInfo = new DynamicDataInfo();
    /**
     * If the last record is valid, the two records swap places, so that record becomes the
     * previous one and the old previous object is overwritten with the new key. Finders are asked
     * in list order, and the first non-null node wins. If no finder knows the item, the result is
     * null.
     */
    public DynamicDataNode findDynamicData(String groupName, String itemName) throws ExpressionException {
        if (this.traceDynamicDataInfo) {
            if (this.lastDynamicDataInfo.isValid) {
                DynamicDataInfo t = this.lastPrevDynamicDataInfo;
                this.lastPrevDynamicDataInfo = this.lastDynamicDataInfo;
                this.lastDynamicDataInfo = t;
            }
            this.lastDynamicDataInfo.setInfo(groupName, itemName);
        }
        for (int i = 0; i < this.dataFinderSize; i++) {
            DynamicDataFinder dataFinder = (DynamicDataFinder)this.dataFinders.get(i);
            DynamicDataNode result = dataFinder.findItem(groupName, itemName);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
    public DynamicDataNode findDynamicData(String groupName, int rowCoord, int colCoord) throws ExpressionException {
        // The default form name is substituted before the key is recorded, so the recorded group
        // is the substituted name, and it matches other items written without a group name.
        if (groupName == null) {
            groupName = this.defaultFormName;
        }
        if (this.traceDynamicDataInfo) {
            if (this.lastDynamicDataInfo.isValid) {
                DynamicDataInfo t = this.lastPrevDynamicDataInfo;
                this.lastPrevDynamicDataInfo = this.lastDynamicDataInfo;
                this.lastDynamicDataInfo = t;
            }
            this.lastDynamicDataInfo.setInfo(groupName, rowCoord, colCoord);
        }
        for (int i = 0; i < this.dataFinderSize; i++) {
            DynamicDataFinder dataFinder = (DynamicDataFinder)this.dataFinders.get(i);
            DynamicDataNode result = dataFinder.findItem(groupName, rowCoord, colCoord);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
    /**
     * Returns the first non-null answer from the finders. scanForLoopRanges uses index 0 as the
     * row list and index 1 as the column list for tables with wildcards on both axes.
     */
    public IntList[] findAllColRows(String groupName) throws ExpressionException {
        if (groupName == null) {
            groupName = this.defaultFormName;
        }
        for (int i = 0; i < this.dataFinderSize; i++) {
            DynamicDataFinder dataFinder = (DynamicDataFinder)this.dataFinders.get(i);
            IntList[] result = dataFinder.findAllColRows(groupName);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
    /**
     * Asks each finder in turn for the rows that have data in the given column of the table, and
     * returns the first non-null answer.
     */
    public IntList findMatchRows(String groupName, int colCoord) throws ExpressionException {
        if (groupName == null) {
            groupName = this.defaultFormName;
        }
        for (int i = 0; i < this.dataFinderSize; i++) {
            DynamicDataFinder dataFinder = (DynamicDataFinder)this.dataFinders.get(i);
            IntList result = dataFinder.findMatchRows(groupName, colCoord);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
    /**
     * Asks each finder in turn for the columns that have data in the given row of the table, and
     * returns the first non-null answer.
     */
    public IntList findMatchCols(String groupName, int rowCoord) throws ExpressionException {
        if (groupName == null) {
            groupName = this.defaultFormName;
        }
        for (int i = 0; i < this.dataFinderSize; i++) {
            DynamicDataFinder dataFinder = (DynamicDataFinder)this.dataFinders.get(i);
            IntList result = dataFinder.findMatchCols(groupName, rowCoord);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * A function that implements FunctionNodeCreator can build its own node. When it returns null,
     * or is not a creator, a generic FunctionNode is built instead, and its formula text joins
     * only the static parameters. For example, a function F called with the constant 1, a data
     * item and the constant 2 gets the formula "F(1,2)", and one with no static parameters gets
     * "F()".
     */
    protected Node createFunctionNode(Token token, Function function, NodeList parameters) throws ExpressionException {
        FunctionNode result = null;
        if (function instanceof FunctionNodeCreator) {
            FunctionNodeCreator creator = (FunctionNodeCreator)function;
            result = creator.createFunctionNode(token, function, parameters);
        }
        if (result == null) {
            result = new FunctionNode(token, function);
            StringBuilder funExp = new StringBuilder(result.getFunction().getName()).append('(');
            boolean hasPara = false;
            for (int i = 0; i < parameters.size(); i++) {
                // 只有静态数据参数拼入函数公式
                if(parameters.get(i) instanceof StaticDataNode){
                	 String str = ((StaticDataNode)parameters.get(i)).getStaticData().getAsString();
                	 funExp.append(str).append(',');
                     hasPara = true;
                }
            }
            if (hasPara) {
                // Removes the trailing comma left after the last appended value.
                funExp.deleteCharAt(funExp.length() - 1);
            }
            funExp.append(')');
            result.setFunctionFormula(funExp.toString());
            result.setParameters(parameters);
        }
        return result;
    }

    /**
     * Copies the syntax, master dimensions, default form name, finder list and current loop
     * coordinates. The registered priority and substitute parsers, the data manager, autoUpper and
     * faultTolerantMode are not copied, so the clone starts with the constructor defaults for
     * those.
     */
    public Parser cloneSettings() {
        Parser result = new Parser(this.syntax);
        result.masterDimensions = this.masterDimensions;
        result.defaultFormName = this.defaultFormName;
        result.dataFinderSize = this.dataFinderSize;
        result.dataFinders.addAll(this.dataFinders);
        result.currentRowCoord = this.currentRowCoord;
        result.currentColCoord = this.currentColCoord;
        return result;
    }

    /**
     * True only for a non-empty string of ASCII digits: "12" gives true, while "" and "1E" give
     * false.
     */
    private static boolean isNumber(String number) {
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        if (number.length() > 0) {
            return true;
        }
        return false;
    }
    /**
     * Digits, with E or e allowed anywhere except the first position: "1E5" and "4e" pass, while
     * "E5" and "" fail. The sign and the digits of an exponent come as separate tokens, and
     * processAsNumber joins them.
     */
    private static boolean isNumberOrE(String number) {
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if ((ch >= '0' && ch <= '9')
                    || (i>0 && (ch == 'E' || ch == 'e'))) {
                continue;
            }
            return false;
        }
        if (number.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Guard against re-entry, set for the whole length of one public parse.
     */
    public boolean isParsing = false;
    private ParseContext context;
    /**
     * The loop coordinates of the parse in progress. Wildcard coordinates take these values, and
     * they stay null outside the loops of parseCalcExpression and parseCheckExpression.
     */
    private IntData currentRowCoord = null;
    private IntData currentColCoord = null;
    public ParseContext getLastContext() {
        return this.context;
    }

    /**
     * 以表达式的方式解析
     * @param expression 需要解析的源表达式
     * @return 返回解析后的Expression对象, 如果出错则抛出异常
     * @throws ExpressionException 解析错误
     */
    protected Expression parseExpression(String expression) throws ExpressionException {
        // A nested call made while another parse is running goes through a clone, so the outer
        // token cursor, context and coordinates stay as they are. The nested result also passes
        // through the checks of parseEvalExpression.
        if (this.isParsing) {
            return this.cloneSettings().parseEvalExpression(expression); // 递归解析，必须克隆，不能改变原来设置
        }
        this.isParsing = true;
        // Each parse gets a fresh context, so nothing from an earlier parse carries into the
        // NodeTreeBuilder.
        this.context = new ParseContext(this.getDataManager());
        try {
            // Cleared so that a wildcard coordinate in a plain expression is rejected instead of
            // taking a value left over from a loop.
            this.currentRowCoord = null;
            this.currentColCoord = null;
            // A null expression is parsed as an empty string, which yields an empty node that the
            // callers then fill in.
            if (expression == null) {
                expression = "";
            }
            Expression result = new Expression(expression);
            this.expressionTokens = this.syntax.tokenize(expression);
            try {
                this.processAsExpression(result, false);
            } catch (ExpressionException ex) {
                // Errors carrying a token are rewritten to quote the source: the message is
                // "【expression】位置(position)错误，", then a new line, then 〖the offending text〗 and
                // the original message. The stack trace is kept.
                if (ex.getErrorToken() instanceof Token) {
                    Token token = (Token)ex.getErrorToken();
                    String msg = "【" + expression + "】位置(" + token.getPosition() + ")错误，";
                    msg += "\n〖" + expression.substring(token.startPos, token.stopPos) + "〗" + ex.getMessage();
                    ExpressionException nex = new ParseException(msg);
                    nex.setStackTrace(ex.getStackTrace());
                    ex = nex;
                }
                throw ex;
            }
            return result;
        } finally {
            // Reset in finally, so a failed parse does not lock the parser.
            this.isParsing = false;
        }
    }

    /**
     * 语法分析运行表达式，并返回有效的表达式对象
     * @param expression 需要解析的源表达式
     * @return 返回解析后的Expression对象, 如果出错则抛出异常
     * @throws ExpressionException 解析错误
     */
    public Expression parseEvalExpression(String expression) throws ExpressionException {
        Expression result = this.parseExpression(expression);
        if (result == null) {
            return result;
        }
        if (result.isEmptyNode()) {
            // An empty expression evaluates to a null string value instead of failing.
            result.setMainNode(StaticDataNode.NULL_STRING);
        }
        // Result types 0 and 15 are rejected with the messages shown. Any other type is accepted,
        // subject to the optional dimension check.
        switch (result.getResultType()) {
            case 0:
                throw new ParseException("不是有效的求值表达式");
            case 15:
                throw new ParseException("表达式无法返回正确的数据类型");
            default:
                if (this.masterDimensions != null) {
                    result.checkDimensionConsistency(this.masterDimensions);
                }
        }
        return result;
    }

    /**
     * 语法分析条件表达式，通过条件表达式的逻辑判断特定条件是否满足，并返回有效的条件表达式对象
     * @param expression 需要解析的源表达式
     * @return 返回解析后的Expression对象, 如果出错则抛出异常
     * @throws ExpressionException 解析错误
     */
    public Expression parseCondExpression(String expression) throws ExpressionException {
        Expression result = this.parseExpression(expression);
        if (result == null) {
            return result;
        }
        if (result.isEmptyNode()) {
            // A blank condition becomes the constant true, so an empty condition always holds.
            result.setMainNode(StaticDataNode.BOOL_TRUE);
        }
        // Only result type 4 is accepted as a condition.
        if (result.getResultType() != 4) {
            throw new ParseException("不是有效的条件表达式");
        }
        if (this.masterDimensions != null) {
            result.checkDimensionConsistency(this.masterDimensions);
        }
        return result;
    }

    /**
     * 语法分析运算（赋值）表达式，并返回有效的表达式对象列表
     * @param expression 需要解析的源表达式
     * @return 返回解析后的{@link Expression}对象列表, 如果出错则抛出异常
     * @throws ExpressionException 解析错误
     */
    public ArrayList parseCalcExpression(String expression) throws ExpressionException {
        if (this.isParsing) {
            // Unlike parseExpression, this entry point refuses a nested call instead of cloning.
            throw new ExpressionException("当前解析没有完成，解析器不支持重入");
        }
        this.isParsing = true;
        this.context = new ParseContext(this.getDataManager());
        try {
            ArrayList result = new ArrayList(1);
            this.expressionTokens = this.syntax.tokenize(expression);
            // A null range means that axis has no wildcard, and the loop runs once with a null
            // coordinate. For example, rows {1,2} and no column range give two parses, with row
            // coordinates 1 and 2.
            IntList[] loopRanges = this.scanForLoopRanges();
            int rowCount = loopRanges[0] == null ? 1 : loopRanges[0].size();
            int colCount = loopRanges[1] == null ? 1 : loopRanges[1].size();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                this.currentRowCoord = loopRanges[0] == null ? null : new IntData(loopRanges[0].get(rowIndex));
                for (int colIndex = 0; colIndex < colCount; colIndex++) {
                    this.currentColCoord = loopRanges[1] == null ? null : new IntData(loopRanges[1].get(colIndex));
                    // A new Expression for each cell. The token list is reused, and
                    // processAsExpression rewinds it each time.
                    Expression exprNode = new Expression(expression);
                    try {
                        // isAssign is true here, so "=" is looked up as assignment rather than as
                        // equality.
                        this.processAsExpression(exprNode, true);
                    } catch (ExpressionException ex) {
                        // In fault-tolerant mode, which is the default, a cell whose data item is
                        // missing is skipped, and the remaining cells are still parsed.
                        if (this.faultTolerantMode && ex instanceof DataItemDoesNotExistException) {
                            continue;
                        }
                        if (ex.getErrorToken() instanceof Token) {
                            Token token = (Token)ex.getErrorToken();
                            String msg = "【" + expression + "】位置(" + token.getPosition() + ")错误，";
                            msg += "\n〖" + expression.substring(token.startPos, token.stopPos) + "〗" + ex.getMessage();
                            ExpressionException nex = new ParseException(msg);
                            nex.setStackTrace(ex.getStackTrace());
                            ex = nex;
                        }
                        throw ex;
                    }
                    // Empty expressions are dropped, so the list can be shorter than the number of
                    // cells, or empty.
                    if (!exprNode.isEmptyNode()) {
                        int resultType = exprNode.getResultType();
                        // && binds tighter than ||, so the expression fails if its type is neither
                        // 0 nor 16, or if calcTestWrite returns false.
                        if (resultType != 0 && resultType != 16 
                                || !exprNode.calcTestWrite()) {
                            throw new ParseException("【" + expression + "】不是有效的运算表达式");
                        }
                        if (this.masterDimensions != null) {
                            exprNode.checkDimensionConsistency(this.masterDimensions);
                        }
                        result.add(exprNode);
                    }
                }
            }
            return result;
        } finally {
            this.isParsing = false;
        }
    }

    /**
     * 语法分析审核表达式，通过条件表达式的逻辑判断特定条件是否满足，并返回有效的条件表达式对象
     * @param expression 需要解析的源表达式
     * @param dataItems 需要解析的源数据项列表，可以为null
     * @return 返回解析后的{@link CheckExpression}对象列表 
     * @throws ExpressionException 解析错误
     */
    public ArrayList parseCheckExpression(String expression, String dataItems) throws ExpressionException {
        if (this.isParsing) {
            throw new ExpressionException("当前解析没有完成，解析器不支持重入");
        }
        this.isParsing = true;
        this.context = new ParseContext(this.getDataManager());
        try {
            ArrayList result = new ArrayList(1);
            this.expressionTokens = this.syntax.tokenize(expression);
            IntList[] loopRanges = this.scanForLoopRanges();
            int rowCount = loopRanges[0] == null ? 1 : loopRanges[0].size();
            int colCount = loopRanges[1] == null ? 1 : loopRanges[1].size();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                this.currentRowCoord = loopRanges[0] == null ? null : new IntData(loopRanges[0].get(rowIndex));
                for (int colIndex = 0; colIndex < colCount; colIndex++) {
                    this.currentColCoord = loopRanges[1] == null ? null : new IntData(loopRanges[1].get(colIndex));
                    // Builds a CheckExpression so that data items can be attached to each cell's
                    // result.
                    CheckExpression exprNode = new CheckExpression(expression); // 使用CheckExpression
                    try {
                        // isAssign is false, so "=" is parsed as a comparison.
                        this.processAsExpression(exprNode, false);
                    } catch (ExpressionException ex) {
                        if (this.faultTolerantMode && ex instanceof DataItemDoesNotExistException) {
                            continue;
                        }
                        if (ex.getErrorToken() instanceof Token) {
                            Token token = (Token)ex.getErrorToken();
                            String msg = "【" + expression + "】位置(" + token.getPosition() + ")错误，";
                            msg += "\n〖" + expression.substring(token.startPos, token.stopPos) + "〗" + ex.getMessage();
                            ExpressionException nex = new ParseException(msg);
                            nex.setStackTrace(ex.getStackTrace());
                            ex = nex;
                        }
                        throw ex;
                    }
                    if (!exprNode.isEmptyNode()) {
                        if (exprNode.getResultType() != 4) {
                            throw new ParseException("【" + expression + "】不是有效的审核表达式");
                        }
                        // The data-item text is parsed by a clone, because parseDataItems replaces
                        // the token list and context that this loop is still using. Without that
                        // text, generateDataItems derives the items from the expression.
                        if (dataItems != null && dataItems.length() != 0) {
                            this.cloneSettings().parseDataItems(exprNode, dataItems); // 递归解析，必须克隆，不能改变原来设置
                        } else {
                            exprNode.generateDataItems();
                        }
                        if (this.masterDimensions != null) {
                            exprNode.checkDimensionConsistency(this.masterDimensions);
                        }
                        result.add(exprNode);
                    }
                }
            }
            return result;
        } finally {
            this.isParsing = false;
        }
    }

    /**
     * Rewinds the shared cursor, parses one top-level node and stores it. After that node, only
     * loop-range blocks and comments may follow, and any other leftover token raises an error.
     */
    protected void processAsExpression(Expression exprNode, boolean isAssign) throws ExpressionException {
        boolean hasError = true;
        this.beforeExpressionParse(exprNode);
        try {
            this.expressionTokens.moveBeforeFirst();
            Node mainNode = this.processAsNode(isAssign, true, null);
            exprNode.setMainNode(mainNode);
            Token token = this.expressionTokens.getCurrent();
            while (token != null) {
                // processAsNode stops on "{" because no handler claims it, so a loop range written
                // after the formula lands here. Its contents were already read by
                // scanForLoopRanges.
                if ("{".equals(token.data)) { // 将循环范围标识跳过
                    this.skipLoopRange();
                } else if (token.data != null && (token.data.startsWith("//") || token.data.startsWith("/*"))) { // 注释
                    this.processAsComment();
                } else {
                    throw new ParseException(token, "无法识别的符号");
                }
                token = this.expressionTokens.moveNextAndSkipSpaces();
            }
            // Reached only when nothing threw, so afterExpressionParse is told whether parsing
            // failed.
            hasError = false;
        } finally {
            this.afterExpressionParse(exprNode, hasError);
        }
    }

    protected void beforeExpressionParse(Expression exprNode) {
        // Clears the lookup records, so a sequential operator cannot pair an item with one from a
        // previous expression or cell.
        this.traceDynamicDataInfo = true;
        this.lastDynamicDataInfo.clearInfo();
        this.lastPrevDynamicDataInfo.clearInfo();
    }

    protected void afterExpressionParse(Expression exprNode, boolean hasError) {
        // 子类可以重载该方法，在解析完成后，对解析后的顶层Expression对象进行后处理
    }

    /**
     * Consulted in registration order before the built-in handling of every token. Adding the same
     * instance twice leaves two entries, and one unregister removes only one of them.
     */
    private ArrayList priorityParsers = new ArrayList();
    /**
     * 注册一个优先序列解析器（高于普通解析）
     * @param parser 解析器
     */
    public void registerPriorityParser(LocalParser parser) {
        if (parser != null) {
            this.priorityParsers.add(parser);
        }
    }
    /**
     * 反注册一个优先序列解析器
     * @param parser 解析器
     */
    public void unregisterPriorityParser(LocalParser parser) {
        if (parser != null) {
            this.priorityParsers.remove(parser);
        }
    }
    /**
     * 优先尝试注册的parser解析
     * 如果尝试注册的优先序列解析器结果为null则继续解析，否则返回解析的结果
     * @param sign 当前符号, 可能为null
     * @param perviousNode 前一个求值节点, 可能为null
     * @return 返回优先序列解析后的节点, 如果没有处理则返回null
     */
    protected Node processAsPriority(String sign, Node perviousNode) throws ExpressionException {
        // The first parser that returns a node claims the token, and later parsers are not asked.
        for (int i = 0; i < this.priorityParsers.size(); i++) {
            LocalParser parser = (LocalParser)this.priorityParsers.get(i);
            Node result = parser.parseNext(this, this.expressionTokens, sign, perviousNode);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private ArrayList substituteParsers = new ArrayList();
    /**
     * 注册一个替换序列解析器（替换默认的解析序列）
     * @param parser 解析器
     */
    public void registerSubstituteParser(LocalParser parser) {
        if (parser != null) {
            this.substituteParsers.add(parser);
        }
    }
    /**
     * 反注册一个替换序列解析器
     * @param parser 解析器
     */
    public void unregisterSubstituteParser(LocalParser parser) {
        if (parser != null) {
            this.substituteParsers.remove(parser);
        }
    }
    /**
     * These run only for tokens that no built-in rule recognised. The head parser passed by the
     * caller is tried before the registered list.
     */
    protected Node processAsSubstitute(String sign, Node perviousNode, LocalParser headSubParser) throws ExpressionException {
        if (headSubParser != null) {
            Node result = headSubParser.parseNext(this, this.expressionTokens, sign, perviousNode);
            if (result != null) {
                return result;
            }
        }
        for (int i = 0; i < this.substituteParsers.size(); i++) {
            LocalParser parser = (LocalParser)this.substituteParsers.get(i);
            Node result = parser.parseNext(this, this.expressionTokens, sign, perviousNode);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private static final String STR_ESCAPE_CHARS = "'\"\\bfnrt";
    private static final String STR_ESCAPE_CHAR_VALUES = "\'\"\\\b\f\n\r\t";

    /**
     * An overridable hook between collecting the flat node list and building the operator tree.
     */
    protected Node buildNodeTree(NodeTreeBuilder subExpression) throws ExpressionException {
        return subExpression.buildOperationTree();
    }
    
    /**
     * 语句简单分析，并返回有效的单一表达式
     */
    @Override
    public Node parseAsValue() throws ExpressionException {
        // Parses from wherever the shared cursor currently is, without rewinding, and rejects the
        // result types 0 and 15.
        Node result = this.processAsNode(false, true, null);
        if (result.getResultType() == 15
                || result.getResultType() == 0) {
            throw new ExpressionException(result.getToken(), "值类型无效");
        }
        return result;
    }
    
    /**
     * 将单一表达式语句解析成返回结果的表达式
     * @param isAssign 是否假定"="号为赋值, 否则为相等逻辑判断的"="号
     * @param allowDynamicData 是否允许构造动态数据节点
     * @param headSubParser 头部替换解析器, 可以为null
     * @return 解析后的求值节点
     * @throws ExpressionException
     */
    protected Node processAsNode(boolean isAssign, boolean allowDynamicData, LocalParser headSubParser) throws ExpressionException {
        // Collects operands and operators in token order into a NodeTreeBuilder, then has it build
        // the tree. The loop stops at the end of the tokens, at THEN or ELSE, or at a token no
        // handler claims, such as ")", ",", "]", ";" or "{". That token is left current, so the
        // caller can check that its construct ended properly.
        Node currentNode = null;
        Node previousNode = null;
        NodeTreeBuilder subExpression = new NodeTreeBuilder(context);
        Token current = null;
        String nextSign = null;
        boolean shouldReturn = false;
        while (!shouldReturn) {
            current = this.expressionTokens.moveNextAndSkipSpaces();
            if (current == null) {
                break;
            }
            // With autoUpper on, the token is upper-cased before translation, so keywords,
            // operators and function names match in any case. With it off, sign keeps its case,
            // and only the comparisons use the upper-cased copy.
            String sign = this.syntax.translate(this.autoUpper ? current.data.toUpperCase() : current.data);
            String upperSign = this.autoUpper ? sign : sign.toUpperCase();
            // A one-token lookahead, used to tell a function call, Name( , and a prefixed data
            // item, Name[ , apart from a plain symbol.
            nextSign = this.expressionTokens.getNextNonSpace();
            currentNode = this.processAsPriority(sign, previousNode);
            // processAsFunction registers this parser just before a parameter. Removing it after
            // the first token limits its effect to the start of that parameter.
            this.unregisterPriorityParser(FunctionSignParameterParser.INSTANCE); // 避免特殊的符号对普通的ParameterParser产生影响
            if (currentNode == null) {	
                // True when the previous node is an operand. An operator symbol is then taken as
                // an operator before any function or data-item reading of the same text.
                boolean needOperator = previousNode != null && !(previousNode instanceof OperatorNode);
                if ("(".equals(upperSign)) { // 括号
                    currentNode = this.processAsBracket(allowDynamicData);
                } else if ("[".equals(upperSign) && allowDynamicData) { // 动态数据项
                    currentNode = this.processAsDynamicData(null, previousNode);
                } else if ("[".equals(upperSign) && !allowDynamicData) {
                    throw new ParseException(current,"不能使用数据变量");
                } else if ("\"".equals(upperSign)) { // 字符串常量
                    currentNode = this.processAsString();
                } else if ("'".equals(upperSign)) { // 日期常量
                    currentNode = this.processAsDate();
                } else if ("/*".equals(upperSign) || "/**".equals(upperSign)) { // 注释
                    this.processAsComment(); // 直接丢弃注释
                } else if ("IF".equals(upperSign)) { // IF语句
                    currentNode = this.processAsIfThenElse(isAssign, allowDynamicData);
                } else if ("THEN".equals(upperSign) || "ELSE".equals(upperSign)) { // THEN语句
                    // IF语句外的关键字，必须返回当前的结果
                    shouldReturn = true;
                } else if (needOperator && this.syntax.findOperator(upperSign) != null) {
                	currentNode = this.processAsOperator(sign, previousNode,isAssign);
                } else if ("(".equals(nextSign) && this.syntax.findFunction(upperSign) != null) {
                	currentNode = this.processAsFunction(sign, allowDynamicData);
                } else if (allowDynamicData && isSymbol(upperSign) && "[".equals(nextSign)) {
                    currentNode = this.processAsDynamicData(sign, previousNode);
                } else if (!allowDynamicData && isSymbol(upperSign) && "[".equals(nextSign)) {
                    throw new ParseException(current, "不能使用数据变量");                	
                } else {
                	if (this.syntax.findOperator(upperSign) != null) {
                		currentNode = this.processAsOperator(sign, previousNode,isAssign);
                    } else if (isNumberOrE(upperSign)) {
                        currentNode = this.processAsNumber();
                    } else if ("TRUE".equals(upperSign)) {
                		currentNode = new StaticDataNode(current, BoolData.TRUE);
                	} else if ("FALSE".equals(upperSign)) {
                		currentNode = new StaticDataNode(current, BoolData.FALSE);
                	} else {
                        // If no substitute parser claims the token, the loop ends and the token
                        // stays current for the caller.
                        currentNode = this.processAsSubstitute(sign, previousNode, headSubParser);
                        shouldReturn = currentNode == null;
                	}
                }
            }
            // A related data item returns the node that was already appended, so this identity
            // check keeps it from being added twice.
            if (currentNode != null && currentNode != previousNode) { // 不能添加重复的节点
                // When an operand follows a sequential operator, the operator entry is replaced by
                // the node that buildSequentialNode returns. For [N08] op [N11], the builder ends
                // up with [N08], the expanded node and [N11].
                if (previousNode instanceof OperatorNode
                        && !(previousNode instanceof CandidateOperatorsNode)
                        && ((OperatorNode)previousNode).getOperator().isSequentialOperator()) { // 序列操作符，展开两端之间的数据项
                    // The left operand is the element just before the operator.
                    Node leftOperand = subExpression.size() < 2 ? null : subExpression.get(subExpression.size() - 2);
                    Node newNode = this.buildSequentialNode(leftOperand, (OperatorNode)previousNode, currentNode);
                    if (newNode != previousNode) {
                        subExpression.replace(subExpression.size() - 1, newNode);
                    }
                }
                subExpression.append(currentNode);
                previousNode = currentNode;
            }
        }
        try {
        	return this.buildNodeTree(subExpression); // 把NodeTreeBuilder顺序全部改变并连接好
        } catch (LuckRightOperandError ex) {
        	// A missing right operand is reported at the token where the loop stopped, or is
        	// rethrown unchanged if the tokens ran out.
        	if (current != null) {
        		throw new ParseException(current, "不可识别的函数或操作符");
        	}
        	throw ex;
        }
    }

    @Override
    public boolean isSymbol(String sign) {
        return StringHelper.isSymbol(sign);
    }

    /**
     * 是否保留字
     * @return 如果是保留字返回true, 否则返回false
     * @param sign 逻辑符号
     */
    public boolean isKeyword(String sign) {
        // A null sign is never a keyword, and other signs are compared in upper case against the
        // keyword set.
        return sign != null ? this.keywordSet.contains(sign.toUpperCase()) : false;
    }

    /**
     * The nested parse stops at ")" because no handler claims it, and the bracket token is widened
     * to cover everything up to that point. The cursor stays on ")", so the caller's next move
     * steps past it.
     */
    protected Node processAsBracket(boolean allowDynamicData) throws ExpressionException {
        Token bracket = new Token(this.expressionTokens.getCurrent());
        Node contents = this.processAsNode(false, allowDynamicData, null);
        Token current = this.expressionTokens.getCurrent();
        if (current != null) {
            bracket.union(current);
        }
        if (current == null || !")".equals(current.data)) { // 括号没有正常结束
            throw new ParseException(bracket, "括号没有闭合");
        }
        BracketNode result = new BracketNode(bracket);
        result.setMainNode(contents);
        return result;
    }

    /**
     * The condition parse stops at THEN, the then-branch stops at ELSE or at a token it cannot
     * claim, and ELSE with its branch is optional, so the else node may be null.
     */
    protected Node processAsIfThenElse(boolean isAssign, boolean allowDynamicData) throws ExpressionException {
        Token ifthenelse = new Token(this.expressionTokens.getCurrent());
        try {
            Node ifNode = this.processAsNode(false, allowDynamicData, null);
            if (ifNode == null) { // 只有IF语句
                throw new ParseException("IF关键字后缺少条件表达式");
            }
            ifthenelse.union(ifNode.getToken());
            // The condition must have result type 4.
            if (ifNode.getResultType() != 4) {
                throw new ParseException(ifNode.getToken(), "IF关键字后边必须是逻辑表达式");
            }
            Token current = this.expressionTokens.getCurrent();
            if (current != null) {
                ifthenelse.union(current);
            }
            if (current == null || !"THEN".equals(this.syntax.translate(current.data.toUpperCase()))) {
                throw new ParseException(ifthenelse, "IF语句缺少THEN关键字");
            }
            Node thenNode = this.processAsNode(isAssign, allowDynamicData, null);
            if (thenNode != null) {
                ifthenelse.union(thenNode.getToken());
            }
            Node elseNode = null;
            current = this.expressionTokens.getCurrent();
            if (current != null && "ELSE".equals(this.syntax.translate(current.data.toUpperCase()))) {
                ifthenelse.union(current);
                elseNode = this.processAsNode(isAssign, allowDynamicData, null);
                if (elseNode != null) {
                    ifthenelse.union(elseNode.getToken());
                }
            }
            // The last branch left the cursor on the token that ended it. Stepping back makes the
            // enclosing loop read that token again, so, for example, a ")" still closes the
            // surrounding bracket.
            this.expressionTokens.movePreviousAndSkipSpaces();
            IfThenElseNode result = new IfThenElseNode(ifthenelse);
            result.setIfThenElse(ifNode, thenNode, elseNode);
            return result;
        } catch (ExpressionException ex) {
            // Every error inside the statement is rethrown with the span of the whole IF
            // statement, and the original error is kept as its cause.
            throw new ParseException(ifthenelse, ex.getMessage(), ex);
        }
    }

    /**
     * A symbol with one registered operator maps straight to that operator. With several
     * candidates, the previous node narrows the choice: after an operand, only operators that need
     * a left operand are kept, and after an operator that needs a right operand, only prefix
     * operators are kept. If exactly one candidate is left, it is used, otherwise a
     * CandidateOperatorsNode with every candidate goes to the tree builder.
     */
    protected Node processAsOperator(String operator, Node prevNode,boolean isAssign) throws ExpressionException {
		Token operation = new Token(this.expressionTokens.getCurrent());
		CandidateOperators operators = this.syntax.findOperator(operator.toUpperCase());
        if (operators.size() == 1) {
            return new OperatorNode(operation, operators.get(0), dm);
        }
        ArrayList filtered = new ArrayList();
        if (prevNode != null) {
            if (prevNode != null && !(prevNode instanceof OperatorNode)) {
                for (int i = 0; i < operators.size(); i++) {
                    Operator opr = operators.get(i);
                    if (opr.needPrevOperand()) {
                        filtered.add(opr);
                    }
                }
            } else if (prevNode == null || !(prevNode instanceof CandidateOperatorsNode) && ((OperatorNode)prevNode).getOperator().needSuccOperand()) {
                for (int i = 0; i < operators.size(); i++) {
                    Operator opr = operators.get(i);
                    if (!opr.needPrevOperand() && opr.needSuccOperand()) {
                        filtered.add(opr);
                    }
                }
            }
        }
        if (operator == "=") {
            filtered.clear();
            for (int i = 0; i < operators.size(); i++) {
                Operator opr = operators.get(i);
                if (isAssign && opr.isAssign() || !isAssign && opr.isEqual()) {
                    filtered.add(opr);
                }
            }
        }
        if (filtered.size() == 1) {
            return new OperatorNode(operation, (Operator)filtered.get(0), dm);
        } else {
            return new CandidateOperatorsNode(operation, operators, dm);
        }
    }

    /**
     * Parses the declared parameters in order. Each one ends at "," or ")". An empty parameter is
     * allowed only when it may be omitted, and any other parameter must auto-convert to its
     * declared type unless that type is 0. Extra arguments are read only for a function with an
     * unbounded parameter count. Missing trailing parameters are filled with VoidNode.VOID when
     * they may be omitted.
     */
    protected Node processAsFunction(String funcName, boolean allowDynamicData) throws ExpressionException {
        Token funcToken = new Token(this.expressionTokens.getCurrent());
        Function function = this.syntax.findFunction(funcName.toUpperCase());
        Token current = this.expressionTokens.moveNextAndSkipSpaces();
        if (current != null && "(".equals(current.data)) { // 函数清单
            NodeList parameters = new NodeList();
            int count = function.getParameterCount();
            for (int i = 0; i < count; i++) {
                Parameter parameter = function.getParameter(i);
                try {
                    // For a type-2 sign parameter, FunctionSignParameterParser is registered as a
                    // priority parser. processAsNode removes it after the parameter's first token,
                    // and the finally block removes it again in case that never happened.
                    if (parameter.dataType == 2 && parameter.isSign) {
                    	this.registerPriorityParser(FunctionSignParameterParser.INSTANCE); // 针对函数参数特殊设计的符号
                    }
                    Node paramNode = null; 
                    if (!parameter.isExpr) { // 普通参数
                        paramNode = this.processAsNode(false, allowDynamicData, null);
                    } else { // "表达式"参数
                        // An expression parameter is not parsed. Its raw source text is kept as a
                        // string constant.
                        paramNode = this.skipExprParameter(function, parameter);
                    }
                    parameters.append(paramNode);
                    current = this.expressionTokens.getCurrent();
                    if (paramNode == VoidNode.VOID) { // 没有参数则不检查类型
                        if (!parameter.canOmit) { // 不允许省略
                            if (current != null) {
                                funcToken.union(current);
                            }
                            throw new ParseException(funcToken, "函数" + funcName + "参数" + parameter.name + "缺少或无法识别");
                        }
                    } else {
                        if (parameter.dataType != 0 && !AbstractData.canAutoConvert(paramNode.getResultType(), parameter.dataType)) { // 类型不匹配
                            throw new ParseException(paramNode.getToken(), "函数" + funcName + "的参数" + parameter.name + "数据类型不匹配");
                        }
                    }
                    // A ")" ends the list early, and the declared parameters still missing are
                    // filled in after this loop.
                    if (current == null || ")".equals(current.data)) { // 函数结束
                        break;
                    }
                    if (!",".equals(current.data)) {
                        funcToken.union(current);
                        throw new ParseException(funcToken, "字符〖" + current.data + "〗无法识别，需要逗号或右括号");
                    }
                } finally {
                	this.unregisterPriorityParser(FunctionSignParameterParser.INSTANCE);
                }
            }
            // With no declared parameters the loop never moved the cursor off "(", so this step
            // reads the token that should be ")". today() follows this path.
            if (function.getParameterCount() == 0) { // 没有参数, 读取下一个符号
                current = this.expressionTokens.moveNextAndSkipSpaces();
            }
            if (current == null) { // 没有结束括号
                throw new ParseException(funcToken, "函数没有正常结束，缺少右括号");
            }
            funcToken.union(current);
            if (",".equals(current.data)){ // 有多余的参数
                // Surplus arguments reuse the descriptor of the last declared parameter for
                // parsing and type checks, and they keep going until ")".
                if (function.getParameterCount() <= 0 || function.isInfiniteParameter()) {
                    Parameter parameter = function.getParameter(function.getParameterCount() - 1);
                    do {
                        if (parameter.dataType == 2 && parameter.isSign) {
                        	// In this tail the sign parser is registered as a substitute, so it
                        	// sees only tokens that the normal rules do not claim.
                        	this.registerSubstituteParser(FunctionSignParameterParser.INSTANCE); // 针对函数参数特殊设计的符号
                        }
                        try {
                            Node paramNode = null;
                            if (!parameter.isExpr) { // 普通参数
                                paramNode = this.processAsNode(false, allowDynamicData, null);
                            } else { // "表达式"参数
                                paramNode = this.skipExprParameter(function, parameter);
                            }
                            if (paramNode != VoidNode.VOID) {
                                parameters.append(paramNode);
                            }
                            if (parameter.dataType != 0 && !AbstractData.canAutoConvert(paramNode.getResultType(), parameter.dataType)){
                                throw new ParseException(paramNode.getToken(), "函数" + funcName + "的参数" + parameter.name + "数据类型不匹配");
                            }
                            current = this.expressionTokens.getCurrent();
                            if (current == null || ")".equals(current.data)) { // 正常结束
                                break;
                            }
                            if (!",".equals(current.data)) {
                                funcToken.union(current);
                                throw new ParseException(funcToken, "函数没有正常结束，缺少逗号或右括号");
                            }
                        } finally {
                        	this.unregisterSubstituteParser(FunctionSignParameterParser.INSTANCE);
                        }
                    } while (true);
                } else {
                    throw new ParseException(funcToken, "函数包含多余的参数");
                }
            }
            // For example, a three-parameter function called with one argument gets two VOID
            // entries, and it fails if either of those parameters may not be omitted.
            if (current != null && ")".equals(current.data)) {
                int i = parameters.size();
                for (int parameterCount = function.getParameterCount(); i < parameterCount; i++) {
                    Parameter parameter = function.getParameter(i);
                    if (!parameter.canOmit) {
                        throw new ParseException(funcToken, "函数" + funcName + "的参数" + parameter.name + "没有默认值，不能省略");
                    }
                    parameters.append(VoidNode.VOID);
                }
                return this.createFunctionNode(funcToken, function, parameters);
            } else {
                throw new ParseException(funcToken, "函数没有正常结束，缺少右括号");
            }
        } else {
            if (current != null) {
                funcToken.union(current);
            }
            throw new ParseException(funcToken, "函数缺少左括号");
        }
    }

    /**
     * Collects the raw text of an expression parameter, including spaces, up to a "," at bracket
     * depth zero or a ")" that closes the call. Double quotes switch string mode, so commas and
     * brackets inside strings do not count. For f(a, x+g(1,2), b), the second parameter becomes
     * the text "x+g(1,2)". The cursor stays on the terminator, as the caller expects.
     */
    protected StaticDataNode skipExprParameter(Function function, Parameter parameter) throws ParseException {
        boolean inString = false;
        int bracket = 0;
        int dynamicData = 0;
        StringBuffer expr = new StringBuffer(64);
        Token first = null;
        int startPos;
        Token current = this.expressionTokens.moveNextAndSkipSpaces();
        first = current;
        startPos = first.startPos;
        while (current != null) {
            if ("\"".equals(current.data)) {
                inString = !inString;
            } else if (!inString) {
                if ("(".equals(current.data)) {
                    bracket++;
                } else if (")".equals(current.data)) {
                    bracket--;
                } else if ("[".equals(current.data)) {
                    dynamicData++;
                } else if ("]".equals(current.data)) {
                    dynamicData--;
                }
                // A negative depth means the function's own ")" was reached. A comma counts only
                // when it sits outside every bracket and every data item.
                if (bracket < 0 || (bracket == 0 && dynamicData == 0 && ",".equals(current.data))) { // 正常结束
                    Token token = new Token(expr.toString(), startPos, current.startPos);
                    return new StaticDataNode(token, new StringData(token.data));
                }
            }
            expr.append(current.data);
            current = this.expressionTokens.moveNext();
        }
        Token error = new Token(first);
        error.union(current);
        throw new ParseException(error, new StringBuilder("函数").append(function.getName()).append("的表达式参数").append(parameter.name)
        		.append("没有正常结束").toString());
    }

    /**
     * With a null prefix, the cursor is already on "[". With a prefix, it is on the name, and the
     * next token must be "[". The first part inside the brackets is either a string, which is the
     * item name, or an integer, which is the row and needs ",column" after it. After that come
     * optional specifications, then "]", then an optional mutation token.
     */
    protected Node processAsDynamicData(String prefix, Node previousNode) throws ExpressionException {
        Token dataToken = new Token(this.expressionTokens.getCurrent());
        Token current = prefix == null ? this.expressionTokens.getCurrent() : this.expressionTokens.moveNextAndSkipSpaces();
        if (current != null && "[".equals(current.data)) {
            boolean isRelated = false;
            DynamicDataNode dataNode = null;
            // The wildcard parser and the sign parser are active only while the identifier or
            // coordinates are parsed, and the finally block removes them on every path.
            this.registerPriorityParser(DynamicDataWildcardParser.INSTANCE);
            this.registerSubstituteParser(DynamicDataSignParser.INSTANCE);
            try {
                Node first = this.processAsNode(false, true, DynamicDataSignParser.INSTANCE);
                dataToken.union(first.getToken());
                current = this.expressionTokens.getCurrent();
                dataToken.union(current);
                // The key must be a constant expression, because it is computed once here with a
                // null context.
                if (first.hasDynamicDataNode()) {
                    throw new ParseException(first.getToken(), "数据项标识或坐标只能使用常量表达式");
                }
                if (first.getResultType() == 2) { // 字符串标识
                    if (first.computeResult(null).isNull) {
                        throw new ParseException(first.getToken(), "数据项标识无效，不能为空");
                    }
                    // A bracket right after another data item, with no prefix, is a related item.
                    // It is looked up through that item and attached to it, and the earlier node
                    // is returned.
                    if (prefix == null && previousNode != null && previousNode instanceof DynamicDataNode) { // 关联数据项
                        dataToken.union(previousNode.getToken());
                        dataNode = ((DynamicDataNode)previousNode).findRelated(first.computeResult(null).getAsString());
                        isRelated = true;
                    } else {
                        dataNode = this.findDynamicData(prefix, first.computeResult(null).getAsString());
                    }
                    if (dataNode == null) {
                        throw new DataItemDoesNotExistException(dataToken, "找不到匹配的数据项");
                    }
                } else { // 二维坐标
                    if (first.getResultType() != 3 || current == null || !",".equals(current.data)) {
                        throw new ParseException(dataToken, "数据项标识无效，需要字符串标识或二维坐标");
                    }
                    // A row wildcard takes the current loop row. Outside a loop no row is set, so
                    // the wildcard is rejected.
                    Node wildcard = first.findNode(WildcardCoordNode.class);
                    if (wildcard != null) {
                        if (this.currentRowCoord == null) {
                            throw new ParseException(dataToken, "当前公式不能使用行通配");
                        }
                        ((WildcardCoordNode)wildcard).setWildcardValue(this.currentRowCoord);
                    }
                    // The column part is parsed with data items disallowed, so a data item inside
                    // it fails at once.
                    Node second = this.processAsNode(false, false, null);
                    wildcard = second.findNode(WildcardCoordNode.class);
                    if (wildcard != null) {
                        if (this.currentColCoord == null) {
                            throw new ParseException(dataToken, "当前公式不能使用列通配");
                        }
                        ((WildcardCoordNode)wildcard).setWildcardValue(this.currentColCoord);
                    }
                    if (second.getResultType() != 3) {
                        throw new ParseException(second.getToken(), "数据项坐标无效，不是整数类型");
                    }
                    if (first.computeResult(null).isNull) {
                        throw new ParseException(first.getToken(), "数据项坐标无效，不能为空");
                    }
                    if (second.hasDynamicDataNode()) {
                        throw new ParseException(second.getToken(), "数据项坐标只能使用常量表达式");
                    }
                    if (second.computeResult(null).isNull) {
                        throw new ParseException(second.getToken(), "数据项坐标无效，不是为空");
                    }
                    dataToken.union(second.getToken());
                    dataNode = this.findDynamicData(prefix, first.computeResult(null).getAsInt(), second.computeResult(null).getAsInt());
                    if (dataNode == null) {
                        throw new DataItemDoesNotExistException(dataToken, "找不到匹配的数据项");
                    }
                }
            } catch (ExpressionException e) {
                ExpressionException ne = e;
                // Errors that have no position get the span of the data item.
                if (e.getErrorToken() == null) { // 补充出错位置
                    ne = new ExpressionException(dataToken, e.getMessage());
                    ne.setStackTrace(e.getStackTrace());
                }
                throw ne;
            } finally {
                this.unregisterPriorityParser(DynamicDataWildcardParser.INSTANCE);
                this.unregisterSubstituteParser(DynamicDataSignParser.INSTANCE);
            }
            current = this.expressionTokens.getCurrent();
            dataToken.union(current);
            // Comma-separated specifications follow the key. While they are parsed, the item's own
            // priority and substitute parsers, PeriodModifierParser and the sign parser are all
            // registered, and they are removed again in finally.
            if (current != null && ",".equals(current.data)) { // 限制属性
                LocalParser priorityParser = dataNode.getPriorityParser();
                LocalParser substituteParser = dataNode.getSubstituteParser();
                this.registerPriorityParser(priorityParser);
                this.registerPriorityParser(PeriodModifierParser.INSTANCE);
                this.registerSubstituteParser(substituteParser);
                this.registerSubstituteParser(DynamicDataSignParser.INSTANCE);
                try {
                    NodeList specifications = new NodeList();
                    do {
                        Node spec = this.processAsNode(false, true, null);
                        if (spec != VoidNode.VOID) {
                            specifications.append(spec);
                        }
                        current = this.expressionTokens.getCurrent();
                        dataToken.union(current);
                    } while (current != null && ",".equals(current.data));
                    // This must run after the lookup above, because recording the lookup cleared
                    // the list. buildSequentialNode compares these specifications between the two
                    // ends.
                    this.lastDynamicDataInfo.specifications.assignNodes(specifications);
                    if (specifications.size() > 0) {
                        dataNode.applySpecification(specifications);
                    }
                } finally {
                    this.unregisterPriorityParser(priorityParser);
                    this.unregisterPriorityParser(PeriodModifierParser.INSTANCE);
                    this.unregisterSubstituteParser(DynamicDataSignParser.INSTANCE);
                    this.unregisterSubstituteParser(substituteParser);
                }
            }
            if (current != null && "]".equals(current.data)) {
                Token mutation = this.expressionTokens.getNext();
                // Only the token directly after "]" is checked, and it is consumed only when the
                // syntax lists it as a mutation.
                if (mutation != null && this.syntax.hasDynamicDataMutation(mutation.data)) {
                    mutation = this.expressionTokens.moveNextAndSkipSpaces();
                    MutationNode node = new MutationNode(mutation, mutation.data);
                    dataNode.applyMutation(node);
                }
                // Result types 15 and 0 are rejected for a data item.
                if (dataNode.getResultType() == 15 || dataNode.getResultType() == 0) {
                    throw new ParseException(dataToken, "数据项类型不可识别");
                }
                dataNode.setToken(dataToken);
                if (!isRelated) {
                    return dataNode;
                }
                ((DynamicDataNode)previousNode).setRelated(dataNode);
                return previousNode;
            } else {
                throw new ParseException(dataToken, "数据项没有正常结束，缺少右中括号");
            }
        } else {
            if (current != null) {
                dataToken.union(current);
            }
            throw new ParseException(dataToken, "数据项缺少左中括号");
        }
    }

    /**
     * Both operands must be data items, and the two most recent traced lookups must be those
     * operands, forming a sequential pair with equal specifications. Any other traced lookup
     * between them shifts the records, and the pair is then rejected. If the operator cannot
     * combine the two types and gives 15, the operator node is returned unchanged. Otherwise every
     * inner item is looked up, type-checked and added to a SequentialOperatorNode.
     */
    protected Node buildSequentialNode(Node leftOperand, OperatorNode operatorNode, Node rightOperand) throws ExpressionException {
        Operator operator = operatorNode.getOperator();
        if (!(leftOperand instanceof DynamicDataNode) || !(rightOperand instanceof DynamicDataNode)
                || !this.lastPrevDynamicDataInfo.isSequentialDynamic(this.lastDynamicDataInfo)) {
            throw new ExpressionException(operatorNode.getToken(), operator.getTitle() + "操作符匹配的数据项无效");
        }
        if (this.lastPrevDynamicDataInfo.specifications.compare(this.lastDynamicDataInfo.specifications) != 0) {
            throw new ExpressionException(operatorNode.getToken(), operator.getTitle() + "操作符限制属性不相匹配");
        }
        int dataType = operator.getResultType(leftOperand.getResultType(), rightOperand.getResultType(), dm);
        if (dataType == 15) {
            return operatorNode;
        }
        SequentialOperatorNode newNode = new SequentialOperatorNode(operatorNode);
        AbstractSequentialData sequentialData = this.createSequentialData(this.lastPrevDynamicDataInfo, this.lastDynamicDataInfo);
        while (sequentialData.next()) { // 展开两端之间的数据项
            DynamicDataNode dataNode = sequentialData.findDynamicData();
            if (dataNode != null) {
                // Expanded items have no text of their own, so they take the operator's token, and
                // errors point at the operator.
                dataNode.setToken(operatorNode.getToken());
                // Each inner item must give the same result type when combined with the running
                // type. For example, a text item between two numeric ones is rejected.
                if (dataType != operator.getResultType(dataType, dataNode.getResultType(), dm)) {
                    throw new ParseException(operatorNode.getToken(), operator.getTitle() + "操作符扩展的数据项类型不一致");
                }
                if (this.lastPrevDynamicDataInfo.specifications.size() != 0) {
                    // Each expanded item gets its own clone of the endpoints' specifications.
                    dataNode.applySpecification(this.lastPrevDynamicDataInfo.specifications.clone());
                }
                newNode.addSequentialNode(dataNode);
            }
        }
        return newNode;
    }

    /**
     * Parses a semicolon-separated list of data items and appends each one to the check
     * expression, with its source text attached to its token. This method does not set isParsing,
     * and parseCheckExpression calls it on a clone.
     */
    public void parseDataItems(CheckExpression expression, String dataItems) throws ExpressionException {
        this.context = new ParseContext(this.getDataManager());
        this.expressionTokens = this.syntax.tokenize(dataItems);
        try {
            this.expressionTokens.moveBeforeFirst();
            while (this.expressionTokens.hasNext()) {
                Node dataItem = this.processAsNode(false, true, null);
                Token current = this.expressionTokens.getCurrent();
                // Each item must end at ";" or at the end of the text. Empty items between
                // semicolons are skipped.
                if (current != null && !";".equals(current.data)) {
                    throw new ParseException(current, "字符不可识别，需要分号");
                }
                if (dataItem != null && dataItem != VoidNode.VOID) {
                    dataItem.getToken().retrieveData(dataItems); // 给token附加数据
                    expression.appendDataItem(dataItem);
                }
            }
        } catch (ExpressionException ex) {
            if (ex.getErrorToken() instanceof Token) {
                Token token = (Token)ex.getErrorToken();
                String msg = "【" + expression + "】位置(" + token.getPosition() + ")错误，";
                msg += "\n〖" + dataItems.substring(token.startPos, token.stopPos) + "〗" + ex.getMessage();
                ExpressionException nex = new ParseException(msg);
                nex.setStackTrace(ex.getStackTrace());
                ex = nex;
            }
            throw ex;
        }
    }

    protected Node processAsComment() throws ParseException {
        boolean closed = false;
        Token comment = new Token(this.expressionTokens.getCurrent());
        if (comment.data != null && comment.data.startsWith("//")) {
            while (this.expressionTokens.hasNext()) {
                comment.union(this.expressionTokens.moveNext());
            }
            closed = true;
        } else {
            while (this.expressionTokens.hasNext()) {
                Token token = this.expressionTokens.moveNextAndSkipSpaces();
        		if ("*/".equals(token.data)) {
                    comment.union(token);
                    closed = true;
                    break;
                }
            }
        }
        if (!closed) {
            throw new ParseException(comment, "注释没有结束");
        }
        return new CommentNode(comment);
    }

    /**
     * Parses a comma-separated list of specifications on its own. Unlike the list inside a data
     * item, VOID entries are kept, and any token left over raises an error.
     */
    public NodeList parseSpecifications(String specification) throws ExpressionException {
        if (this.isParsing) {
            throw new ExpressionException("当前解析没有完成，解析器不支持重入");
        }
        this.isParsing = true;
        this.context = new ParseContext(this.getDataManager());
        try {
            this.expressionTokens = this.syntax.tokenize(specification);
            this.expressionTokens.moveBeforeFirst();
            Token current = null;
            NodeList specifications = new NodeList();
            do {
                specifications.append(this.processAsNode(false, true, null));
                current = this.expressionTokens.getCurrent();
            } while (current != null && ",".equals(current.data));
            if (current != null) {
                throw new ExpressionException(current, "符号不可识别");
            }
            return specifications;
        } finally {
            this.isParsing = false;
        }
    }

    /**
     * A marker compared by reference: it means an axis has a wildcard but its range is not yet
     * known. It is created empty, so an axis still left with it at the end fails the size check.
     */
    private static final IntList UNKNOWN_RANGE = new IntList();
    /**
     * 查看表达式中是否使用了区间标识，并解析区间标识
     * <p>运行的目的是解析表达式使用的动态数据项最可能的区间，即行集和列集
     * 公式中可以使用　"{" 和　"}" (范围内是查询使用的数字代号，可以使用　"~" 间隔表示序列范围)　设定运算的范围
     * 
     * @return 返回区间范围，两个整数数组，第一个是行区间可能的范围，第二个是列区间可能的范围，一对一的对应关系
     */
    protected IntList[] scanForLoopRanges() throws ExpressionException {
        // Works in three phases. First it scans bracketed coordinates for wildcards, recording
        // which axes are unknown, the fixed row or column paired with each wildcard, and the
        // tables wildcarded on both axes. Next it reads explicit "{…}" blocks. Finally it asks the
        // finders to fill whichever axes are still unknown. An axis that no wildcard touched stays
        // null.
        IntList rowRange = null;
        IntList colRange = null;
        IntList specRows = new IntList();
        ArrayList specRowNames = new ArrayList();
        IntList specCols = new IntList();
        ArrayList specColNames = new ArrayList();
        NameSet bothWildTables = new NameSet();
        this.registerPriorityParser(DynamicDataWildcardParser.INSTANCE); // 特殊设计的针对扫描的通配符
        this.registerSubstituteParser(DynamicDataSignParser.INSTANCE); // 针对 Name[...]特殊设计的符号
        try {
        	boolean inQuote = false;
        	boolean inComment = false;
            this.expressionTokens.moveBeforeFirst();
            Token current = this.expressionTokens.moveNextAndSkipSpaces();
            while (current != null) {
                // Tokens inside double quotes are skipped, so brackets in string constants are
                // never read as data items.
                if ("\"".equals(current.data)) {
                    inQuote = !inQuote;
                }
                if (inQuote) {
                	current = this.expressionTokens.moveNextAndSkipSpaces();
                	continue;
                }
                if ("//".equals(current.data)) { // 注释
                    this.processAsComment();
                    break;
                } else if ("/*".equals(current.data) || "/**".equals(current.data)) {
                	inComment = true;
                } else if ("*/".equals(current.data)) {
                	inComment = false;
                }
                if (inComment) {
                	current = this.expressionTokens.moveNextAndSkipSpaces();
                	continue;
                }
                // Stepping back lets the second phase's first move land on "{" again.
                if ("{".equals(current.data)) {
                	this.expressionTokens.movePrevious();
                	break;
                }
                if ("[".equals(current.data)) {
                    // The token before "[" is taken as the table name only if it is a symbol and
                    // not a keyword, so IF[...] or 1[...] gets no name.
                    String prefix = this.expressionTokens.getPreviousNonSpace();
                    if (!isSymbol(prefix)
                    		|| isKeyword(prefix)) {
                    	prefix = null;
                    }
                    try {
                        // Errors here are swallowed. The real parse of each cell reports them with
                        // proper positions.
                        Node first = this.processAsNode(false, false, null);
                        current = this.expressionTokens.getCurrent();
                        if (!first.hasDynamicDataNode() && first.getResultType() == 3 && current != null && ",".equals(current.data)) { // 找到数据变量的坐标
                        	Node rowWildcard = first.findNode(WildcardCoordNode.class);
	                        Node second = this.processAsNode(false, false, null);
	    					Node colWildcard = second.findNode(WildcardCoordNode.class);
        					if (first.hasDynamicDataNode() 
        							|| second.getResultType() == 3) {
        						// A wildcard on both axes leaves both unknown and remembers the
        						// table. A row wildcard with a fixed column records that column
        						// and marks the rows unknown, and the reverse case does the same
        						// for a column wildcard. The names lists stay index-aligned with
        						// the sorted numbers because each name goes in at the index
        						// sortAdd returns.
        						if (rowWildcard != null && colWildcard != null) {
        							if (rowRange == null) {
        								rowRange = UNKNOWN_RANGE;
        							}
        							if (colRange == null) {
        								colRange = UNKNOWN_RANGE;
        							}
        							bothWildTables.add(prefix);
        						} else if (rowWildcard != null) {
        							int num = second.computeResult(null).getAsInt();
        							if (num < 0) {
        								throw new ParseException(second.getToken(), "栏坐标值不能小于零");
        							}
        							int index = specCols.sortAdd(num);
        							if (index >= 0) {
        								specColNames.add(index, prefix);
        							}
        							rowRange = UNKNOWN_RANGE;
        						} else if (colWildcard != null) {
        							int num = first.computeResult(null).getAsInt();
        							if (num < 0) {
        								throw new ParseException(second.getToken(), "行坐标值不能小于零");
        							}
        							int index = specRows.sortAdd(num);
        							if (index >= 0) {
        								specRowNames.add(index, prefix);
        							}
        							colRange = UNKNOWN_RANGE;
        						}
        					}
                        }
                    } catch (ExpressionException ex) { // 正式解析时提示
                    }
                }
                current = this.expressionTokens.moveNextAndSkipSpaces();
            }
        } finally {
        	this.unregisterPriorityParser(DynamicDataWildcardParser.INSTANCE);
        	this.unregisterSubstituteParser(DynamicDataSignParser.INSTANCE);
        }
        // The second phase: the first "{…}" fills the rows if they are unknown, otherwise the
        // columns. A block for an axis that is not unknown raises an error. For example, with only
        // a row wildcard, {1~3} gives rows 1, 2 and 3.
        Token current = this.expressionTokens.moveNextAndSkipSpaces();
        while (current != null) {
            if ("{".equals(current.data)) {
            	IntList range = this.processAsLoopRange();
            	if (rowRange == UNKNOWN_RANGE) {
            		rowRange = range;
            	} else if (colRange == UNKNOWN_RANGE) {
            		colRange = range;
            	} else {
            		throw new ParseException(current, "通配区间设置多余");
            	}
            }
            current = this.expressionTokens.moveNextAndSkipSpaces();
        }
        // Rows still unknown come from the fixed columns. The first table and column give the
        // start list, and every further pair narrows it with setMultiply.
        if (rowRange == UNKNOWN_RANGE && specCols.size() > 0) {
        	rowRange = this.findMatchRows((String)specColNames.get(0), specCols.get(0));
            if (rowRange == null) {
            	rowRange = UNKNOWN_RANGE;
            }
        	for (int i = 1; i < specCols.size(); i++) {
                IntList combine = this.findMatchRows((String)specColNames.get(i), specCols.get(i));
                if (combine != null) {
                	rowRange.setMultiply(combine);
                }
        	}
        }
        if (colRange == UNKNOWN_RANGE && specRows.size() > 0) {
        	colRange = this.findMatchCols((String)specRowNames.get(0), specRows.get(0));
            if (colRange == null) {
            	colRange = UNKNOWN_RANGE;
            }
        	for (int i = 1; i < specRows.size(); i++) {
                IntList combine = this.findMatchCols((String)specRowNames.get(i), specRows.get(i));
                if (combine != null) {
                	colRange.setMultiply(combine);
                }
        	}
        }
        // When both axes are still unknown, the first table that answers gives the full row and
        // column lists, and later tables narrow them.
        if (rowRange == UNKNOWN_RANGE && colRange == UNKNOWN_RANGE && bothWildTables.size() > 0) {
        	for (int t = 0; t < bothWildTables.size(); t++) {
        		IntList[] colRows = findAllColRows(bothWildTables.get(t));
	            if (colRows != null) {
	            	if (rowRange == UNKNOWN_RANGE || colRange == UNKNOWN_RANGE) {
	            		rowRange = colRows[0];
	            		colRange = colRows[1];
	            	} else {
	            		rowRange.setMultiply(colRows[0]);
	            		colRange.setMultiply(colRows[1]);
	            	}
	            }
        	}
        }
        // With columns known, rows are collected for each both-wildcard table and each column, and
        // each answer narrows the result.
        if (rowRange == UNKNOWN_RANGE) {
	        if (colRange != null && colRange.size() > 0 
	        		&& bothWildTables.size() > 0) {
	        	for (int t = 0; t < bothWildTables.size(); t++) {
	        		for (int x = 0; x < colRange.size(); x++) {
		        		IntList numbers = this.findMatchRows(bothWildTables.get(t), colRange.get(x));
		                if (numbers != null) {
		                	if (rowRange == UNKNOWN_RANGE) {
		                		rowRange = numbers;
		                	} else {
		                		rowRange.setMultiply(numbers);
		                	}
		                }
	        		}
	        	}
	        }
        }
        if (colRange == UNKNOWN_RANGE) {
	        if (rowRange != null && rowRange.size() > 0 
	        		&& bothWildTables.size() > 0) {
	        	for (int t = 0; t < bothWildTables.size(); t++) {
	        		for (int y = 0; y < rowRange.size(); y++) {
		        		IntList numbers = this.findMatchCols(bothWildTables.get(t), rowRange.get(y));
		                if (numbers != null) {
		                	if (colRange == UNKNOWN_RANGE) {
		                		colRange = numbers;
		                	} else {
		                		colRange.setMultiply(numbers);
		                	}
		                }
	        		}
	        	}
	        }        	
        }
        // An axis that ends up empty, including one still marked unknown, fails here. Null axes
        // pass and mean a single iteration.
        if (rowRange != null && rowRange.size() == 0) {
        	throw new ParseException("没有发现可用的行区间");
        }
        if (colRange != null && colRange.size() == 0) {
        	throw new ParseException("没有发现可用的栏区间");
        }
        return new IntList[] {rowRange, colRange};
    }
    /**
     * Reads a comma list of integers and ranges up to "}": {1,3~5} gives 1, 3, 4, 5. Duplicates
     * are kept, and a range whose end is lower than its start adds only the start. If the tokens
     * run out before "}", whatever was read is returned.
     */
    protected IntList processAsLoopRange() throws ParseException {
    	IntList result = new IntList();
        Token current = this.expressionTokens.moveNextAndSkipSpaces();
        while (current != null) {
            this.expressionTokens.getCurrent();
            try {
                int number = Integer.parseInt(current.data);
                result.add(number);
                current = this.expressionTokens.moveNextAndSkipSpaces(); // 有可能是无效字符
                if (current != null && "~".equals(current.data)) {
                	// {1~10} 的情况
                	current = this.expressionTokens.moveNextAndSkipSpaces(); // 有可能是无效字符
                	int stop = Integer.parseInt(current.data);
                	for (int i = number + 1; i <= stop; i++) {
                		result.add(i);
                	}
                    current = this.expressionTokens.moveNextAndSkipSpaces(); // 有可能是无效字符
                }
                if (current != null && "}".equals(current.data)) { // 正常结束
                    break;
                }
                if (current != null && !",".equals(current.data)) {
                    throw new ParseException(current, "字符不可识别，需要逗号或右大括号");
                }
            } catch (NumberFormatException ex) {
                throw new ParseException(current, "不是有效的整数");
            }
            current = this.expressionTokens.moveNextAndSkipSpaces();
        }
        return result;
	}
    /**
     * Moves past every token up to and including the next "}", or to the end if there is none.
     */
    protected void skipLoopRange() {
        while (this.expressionTokens.hasNext()) {
            Token token = this.expressionTokens.moveNext();
            if ("}".equals(token.data)) { // 正常结束
                break;
            }
        }
    }

    /**
     * Joins the integer token, an optional "." with its fraction, and an optional sign with
     * exponent digits. For example, "1", ".", "4e", "+" and "01" become 1.4e+01. Text with no
     * point and no exponent becomes IntData when Integer.parseInt accepts it. Anything else,
     * including an integer too large for int such as 99999999999, goes through stringToFloat.
     */
    protected Node processAsNumber() throws ParseException {
        boolean hasDot = false;
        boolean hasExponent = false;
        StringBuilder buffer = new StringBuilder();
        Token number = new Token(this.expressionTokens.getCurrent());
        buffer.append(number.data);
        Token next = this.expressionTokens.getNext();
        if (next != null && ".".equals(next.data)) {
            number.union(next);
            buffer.append(next.data);
            this.expressionTokens.moveNext();
            hasDot = true;
            next = this.expressionTokens.getNext();
            if (next == null || !isNumberOrE(next.data)) {
                if (next != null) {
                    number.union(next);
                }
                throw new ParseException(number, "数值格式不正确，小数点后数字无效");
            } else {
                number.union(next);
                buffer.append(next.data);
                this.expressionTokens.moveNext();
                next = this.expressionTokens.getNext();
            }
        }
        char ch = buffer.charAt(buffer.length() - 1);
        if ((ch == 'E' || ch == 'e') && next != null && ("+".equals(next.data) || "-".equals(next.data))) { // E+24, E-12
            number.union(next);
            buffer.append(next.data);
            this.expressionTokens.moveNext();
            hasExponent = true;
            next = this.expressionTokens.getNext();
            if (next == null || !isNumber(next.data)) {
                if (next != null) {
                    number.union(next);
                }
                throw new ParseException(number, "数值格式不正确，科学计数法指数错误");
            } else {
                number.union(next);
                buffer.append(next.data);
                this.expressionTokens.moveNext();
            }
        }
        String numberString = buffer.toString();
        // Marks an exponent written inside one token without a sign, such as "1e5", so the text is
        // not tried as an integer.
        if (!hasExponent && (numberString.indexOf('e')>0 || numberString.indexOf('E')>0)){
            hasExponent = true;
        }
        try {
            if (!hasDot && !hasExponent) {
                return new StaticDataNode(number, new IntData(Integer.parseInt(numberString)));
            }
        } catch (NumberFormatException ex) {
        }
        try {
            return new StaticDataNode(number, new FloatData(DataConvert.stringToFloat(numberString)));
        } catch (Exception e) {
            throw new ParseException(number, "数值格式不正确，无法解析成有效数值");
        }
    }

    /**
     * Joins the raw tokens, including spaces, between the opening and closing double quote. An
     * escaped quote is consumed as an escape, so it does not end the string, and a backslash at
     * the very end leaves the string unclosed, which raises an error.
     */
    protected Node processAsString() throws ParseException {
        boolean closed = false;
        StringBuilder buffer = new StringBuilder();
        Token strData = new Token(this.expressionTokens.getCurrent());
        while (this.expressionTokens.hasNext()) {
            Token token = this.expressionTokens.moveNext();
            if ("\"".equals(token.data)) { // 结尾
                strData.union(token);
                closed = true;
                break;
            } else if ("\\".equals(token.data)) { // "\"号
                Token next = this.expressionTokens.getNext();
                if (next == null) { // 无结束字符
                    strData.union(token);
                    break;
                }
                // The two escape tables are index-aligned: the character after a backslash is
                // found in STR_ESCAPE_CHARS and replaced by the character at the same index in
                // STR_ESCAPE_CHAR_VALUES. Only the first character of the next token is the
                // escape, and the rest is kept, so "\nrrr" gives a newline followed by "rrr". An
                // unknown escape such as "\a" keeps both characters.
                int escapeIndex = STR_ESCAPE_CHARS.indexOf(next.data.charAt(0));
                if (escapeIndex >= 0) { // 合法的转义字符
                    this.expressionTokens.moveNext();
                    buffer.append(STR_ESCAPE_CHAR_VALUES.charAt(escapeIndex));
                    buffer.append(next.data.substring(1));
                    continue;
                }
            }
            buffer.append(token.data);
        }
        if (!closed) {
            throw new ParseException(strData, "字符串没有结束");
        }
        return new StaticDataNode(strData, new StringData(buffer.toString()));
    }

    /**
     * Joins the tokens between single quotes and converts them with DataConvert. The one-element
     * array reports whether a time part was found, which decides between DateTimeData and
     * DateData. An unparsable value is rejected.
     */
    protected Node processAsDate() throws ParseException {
        boolean closed = false;
        StringBuilder buffer = new StringBuilder();
        Token strData = new Token(this.expressionTokens.getCurrent());
        while (this.expressionTokens.hasNext()) {
            Token token = this.expressionTokens.moveNext();
            if ("'".equals(token.data)) { // 结尾
                strData.union(token);
                closed = true;
                break;
            }
            buffer.append(token.data);
        }
        if (!closed) {
            throw new ParseException(strData, "日期常量没有结束");
        }
        boolean[] hasTime = new boolean[1];
        Date dateData = DataConvert.stringToDateTime(buffer.toString(), hasTime);
        if (dateData == null) {
            throw new ParseException(strData, "日期常量格式错误");
        }
        return new StaticDataNode(strData, hasTime[0] ? new DateTimeData(dateData) : new DateData(dateData));
    }

    /**
     * Built once when the class loads, and shared by every parser made with the no-argument
     * constructor.
     */
    public static final ExpressionSyntax DEFAULT_SYNTAX = createDefaultSyntax();
    /**
     * 创建默认的解析语法集合
     * @return 创建的默认的解析语法集合
     */
    public static ExpressionSyntax createDefaultSyntax() {
        ExpressionSyntax syntax = new ExpressionSyntax();
        initDefaultSyntax(syntax);
        return syntax;
    }
    /**
     * 初始化默认的解析文法集合
     * @param syntax 进行初始化的表达式解析器实例
     */
    public static void initDefaultSyntax(ExpressionSyntax syntax) {
        DefaultSyntaxInitializer.initSyntax(syntax, null);
    }
    /**
     * 初始化默认的解析文法集合
     * @param syntax 进行初始化的表达式解析器实例
     * @param floatCompareDeviation 默认浮点相等比较的偏差
     */
    public static void initDefaultSyntax(ExpressionSyntax syntax, Double floatCompareDeviation) {
        DefaultSyntaxInitializer.initSyntax(syntax, floatCompareDeviation);
    }

    /**
     * 创建默认的精度扩展的解析语法集合
     * @return 创建默认的精度扩展的解析语法集合
     */
    public static ExpressionSyntax createPrecisionSyntax() {
    	ExpressionSyntax syntax = new ExpressionSyntax();
        // The no-argument variant uses operator style 0.
        initPrecisionSyntax(syntax, 0);
        return syntax;
    }
    /**
     * 创建默认的精度扩展的解析语法集合
     * @param operatorStyle 加减乘除的定义风格
     * @return 创建默认的精度扩展的解析语法集合
     */
    public static ExpressionSyntax createPrecisionSyntax(int operatorStyle) {
    	ExpressionSyntax syntax = new ExpressionSyntax();
        initPrecisionSyntax(syntax, operatorStyle);
        return syntax;
    }
    /**
     * 初始化默认的精度扩展语法集合
     * @param syntax 进行初始化的语法集合引用
     * @param operatorStyle 加减乘除的定义风格
     */
    public static void initPrecisionSyntax(ExpressionSyntax syntax, int operatorStyle) {
        DefaultSyntaxInitializer.initSyntaxOfPrecision(syntax, null, operatorStyle);
    }
    /**
     * 初始化默认的精度扩展语法集合
     * @param syntax 进行初始化的语法集合引用
     * @param floatCompareDeviation 默认浮点相等比较的偏差
     * @param operatorStyle 加减乘除的定义风格
     */
    public static void initPrecisionSyntax(ExpressionSyntax syntax, Double floatCompareDeviation, int operatorStyle) {
        DefaultSyntaxInitializer.initSyntaxOfPrecision(syntax, floatCompareDeviation, operatorStyle);
    }

    /**
     * 为条件表达式创建“NOT”语句
     * @param condition 需要进行NOT运算的条件表达式
     * @return 经过NOT运算的条件表达式
     */
    public static final String notCondition(String condition) {
        // A blank condition, or one that is wholly a "//" comment, gives null. Otherwise the
        // trimmed text is wrapped, so " a>1 " becomes "NOT (a>1)".
        if (condition != null) {
            condition = condition.trim();
        }
        if (condition != null && (condition.length() == 0 || condition.startsWith("//"))) { // 空条件或整个是注释
            condition = null;
        }
        if (condition == null) {
            return condition;
        } else {
            return "NOT (" + condition + ")";
        }
    }

    /**
     * 为两个条件表达式进行"AND"运算
     * @param condition1 参与"AND"运算的第一个条件表达式
     * @param condition2 参与"AND"运算的第二个条件表达式
     * @return 经过"AND"运算的条件表达式
     */
    public static final String andCondition(String condition1, String condition2) {
        // Blank or comment-only inputs are dropped. If one side is left, it is returned trimmed
        // and unwrapped, and if both are left the result is "(a) AND (b)".
        if (condition1 != null) {
            condition1 = condition1.trim();
        }
        if (condition2 != null) {
            condition2 = condition2.trim();
        }
        if (condition1 != null && (condition1.length() == 0 || condition1.startsWith("//"))) { // 空条件或整个是注释
            condition1 = null;
        }
        if (condition2 != null && (condition2.length() == 0 || condition2.startsWith("//"))) { // 空条件或整个是注释
            condition2 = null;
        }
        if (condition1 == null) {
            return condition2;
        } else if (condition2 == null) {
            return condition1;
        } else { // FIXME 括号里末尾的注释有可能会使后面的代码被注释
            return "(" + condition1 + ") AND (" + condition2 + ")";
        }
    }

    /**
     * 对条件表达式列表进行连续"AND"运算
     * @param conditions 进行"AND"运算的条件表达式的列表
     * @return 经过连续"AND"运算的条件表达式
     */
    public static final String andConditions(List conditions) {
        // Each usable condition is wrapped in brackets: ["a>1", "", "b<2"] gives "(a>1) AND
        // (b<2)", and a single condition still gets its brackets. An empty list, or one where
        // every entry is blank, gives null.
        if (conditions == null || conditions.size() == 0) {
            return null;
        }
        String result = null;
        int count = conditions.size();
        for (int i = 0; i < count; i++) {
            String condition = (String)conditions.get(i);
            if (condition != null) {
                condition = condition.trim();
            }
            if (condition != null && (condition.length() == 0 || condition.startsWith("//"))) { // 空条件或整个是注释
                condition = null;
            }
            if (condition == null) {
            } else if (result == null) {
                result = "(" + condition + ")";
            } else { // FIXME 括号里末尾的注释有可能会使后面的代码被注释
                result = result + " AND (" + condition + ")";
            }
        }
        return result;
    }

    /**
     * 为两个条件表达式进行“OR”运算
     * @param condition1 参与“OR”运算的第一个条件表达式
     * @param condition2 参与“OR”运算的第二个条件表达式
     * @return 经过“OR”运算的条件表达式
     */
    public static final String orCondition(String condition1, String condition2) {
        // Same trimming and dropping rules as andCondition, joined as "(a) OR (b)".
        if (condition1 != null) {
            condition1 = condition1.trim();
        }
        if (condition2 != null) {
            condition2 = condition2.trim();
        }
        if (condition1 != null && (condition1.length() == 0 || condition1.startsWith("//"))) { // 空条件或整个是注释
            condition1 = null;
        }
        if (condition2 != null && (condition2.length() == 0 || condition2.startsWith("//"))) { // 空条件或整个是注释
            condition2 = null;
        }
        if (condition1 == null) {
            return condition2;
        } else if (condition2 == null) {
            return condition1;
        } else { // FIXME 括号里末尾的注释有可能会使后面的代码被注释
            return "(" + condition1 + ") OR (" + condition2 + ")";
        }
    }

    /**
     * 对条件表达式列表进行连续"OR"运算
     * @param conditions 进行"OR"运算的条件表达式的列表
     * @return 经过连续"OR"运算的条件表达式
     */
    public static final String orConditions(List conditions) {
        // Same rules as andConditions, joined with OR.
        if (conditions == null || conditions.size() == 0) {
            return null;
        }
        String result = null;
        int count = conditions.size();
        for (int i = 0; i < count; i++) {
            String condition = (String)conditions.get(i);
            if (condition != null) {
                condition = condition.trim();
            }
            if (condition != null && (condition.length() == 0 || condition.startsWith("//"))) { // 空条件或整个是注释
                condition = null;
            }
            if (condition == null) {
            } else if (result == null) {
                result = "(" + condition + ")";
            } else { // FIXME 括号里末尾的注释有可能会使后面的代码被注释
                result = result + " OR (" + condition + ")";
            }
        }
        return result;
    }

    /**
     * 对表达式的解析进行简单的测试
     */
    public static void testParse() throws Exception {
        // 对表达式进行语法解析
        Parser parser = new Parser();
        // The VariableManager acts as the data finder. SYS_TTT is a read-only string variable
        // whose value is the name of another variable.
        VariableManager vars = new VariableManager();
        parser.registerDataFinder(vars); // 数据变量的存储在VariableManager类中
        Variable var = new Variable("SYS_TTT", 2); // 只读的字符串变量
        var.setVarValue(AbstractData.valueOf("SYS_N12"));
        var.setIsReadOnly(true);
        vars.add(var);
        vars.findOrCreate("SYS_N12").setVarValue(AbstractData.valueOf(12));
        vars.findOrCreate("SYS_N14").setVarValue(AbstractData.valueOf(1000));
        // The expression is parsed twice. Only the first expression from the second parse is
        // evaluated, and the list from the first parse and the token list are discarded.
        parser.parseCalcExpression("IF 1=1 THEN [Sys_N6] = [[SYS_TTT]] + [Sys_N11] & [Sys_N15]");
        Node node = (Node)parser.parseCalcExpression("IF 1=1 THEN [Sys_N6] = [[SYS_TTT]] + [Sys_N11] & [Sys_N15]").get(0); // 对表达式语句进行语法解析
        parser.syntax.tokenize("IF 1=1 THEN [Sys_N6] = [[SYS_TTT]] + [Sys_N11] & [Sys_N15]");
        node.computeResult(null); // 计算最终的结果
        System.out.println(vars.find("SYS_N6").getVarValue());
        
        node = parser.parseEvalExpression("DateValue(Left(\"2008-9-1 ABC\", 8))");
        node.computeResult(null).getAsString();

        node = parser.parseCondExpression("\"aa\">6");
        node.computeResult(null).getAsString();

        node = parser.parseEvalExpression(" existchinese(\"i l''ov\\\"e you你 \") ");
        node.computeResult(null).getAsString();

        node = parser.parseEvalExpression(" month(today()) ");
        node.computeResult(null).getAsString();

        node = parser.parseEvalExpression("40/-4*10");
        node.computeResult(null).getAsString();

        node = parser.parseEvalExpression("1.000000000000001-0.999999999999999=0");
        node.computeResult(null).getAsString();
    
        node = parser.parseEvalExpression("R$(\"22\",6)");
        node.computeResult(null).getAsString();

        node = parser.parseEvalExpression("inlist(\"888\",\"7777\",\"7777\",\"888\",\"7777\",\"7777\",\"7777\")");
        node.computeResult(null).getAsString();
        
        node = parser.parseEvalExpression("DateDiff(date(2005,2,1),date(2004,1,1),月)");
        node.computeResult(null).getAsString();
        
        node = parser.parseEvalExpression("datevalue(\"2004-04-05\")");
        node.computeResult(null).getAsString();
        
        node = parser.parseEvalExpression("datevalue(\"2004-04-05\") > '2004-4-14 12:3:4'");
        System.out.println(node.computeResult(null).getAsString());
        
        node = parser.parseEvalExpression("\"\\a\\b\\tavb\\\\\\nrrr\\'\"");
        System.out.println(node.computeResult(null).getAsString());
    }

    /**
     * 对表达式的转换SQL进行简单的测试
     * @param databaseType 目标数据库类型
     */
    public static void testSQL(int databaseType) throws Exception {
        // Each sample is parsed and, when the node reports that it can, converted to SQL for the
        // given database type.
        Parser parser = new Parser();
        Node node = parser.parseEvalExpression("1.4e01+   (1*2*10.00001/20-14/-2/+7) - IF 123 > 12*3*4 那么 1 ELSE 0");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("1+abs(100*23-14)+int(val(\"2287\")+78)+val(\"0998\")*int(val(\"2287\")+78)+val(\"0998\")");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("str(-12345678.501800)");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("((0.00106 > 0.5000)OR(3815.0000>=3000.0000 AND(3815.0000<5000.0000))) or 3>1");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("(123-110)/11+0.0*100");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression(" isnull(99.0+7) ");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression(" existchinese(\"i l''ov\\\"e you你 \") ");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression(" month(today()) ");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("40/-4*10");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("R$(\"22\",6)");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("inlist(\"888\",\"7777\",\"7777\",\"888\",\"7777\",\"7777\",\"7777\")");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("DateDiff(date(2005,2,1),date(2004,1,1),月)");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("datevalue(\"2004-04-05\")");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("datevalue(\"2004-04-05\") > '2004-4-14 12:3:4'");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        node = parser.parseEvalExpression("\"\\a\\b\\tavb\\\\\\nrrr\\'\"");
        System.out.println(node.canConvertToSQL(databaseType) ? node.convertToSQL(databaseType) : "不能转换成SQL");
        System.out.println(node.computeResult(null).getAsString());
    }

	public static void main(String[] args) throws Exception {
        // Times a run of testParse in milliseconds.
        long t = System.currentTimeMillis();
        Parser.testParse();
		t = System.currentTimeMillis() - t;
		System.out.println();
		System.out.print("执行耗时" + t);
	}

	public boolean isAutoUpper() {
		return autoUpper;
	}

	public void setAutoUpper(boolean autoUpper) {
		// Applies from the next token that processAsNode reads.
		this.autoUpper = autoUpper;
	}

	public boolean isFaultTolerantMode() {
		return faultTolerantMode;
	}

	public void setFaultTolerantMode(boolean faultTolerantMode) {
		// Read in the cell loops of parseCalcExpression and parseCheckExpression.
		this.faultTolerantMode = faultTolerantMode;
	}

	/**
	 * When on, tokens are upper-cased before translation, so keywords and names match in any case.
	 */
	private boolean autoUpper = true; // 是否自动大写
    /**
     * When on, cells whose data items do not exist are skipped instead of failing the whole parse.
     */
    private boolean faultTolerantMode = true; // 默认对容错支持
    
}
