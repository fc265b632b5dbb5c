/*
 * Base class for expression functions: it holds a function's name, title, group, descriptions and
 * an ordered parameter list, and renders them as syntax strings, plain-text help and HTML help.
 * Subclasses add parameters through appendParameter or appendExprParameter and override
 * judgeResultType, callFunction and the SQL methods. The defaults of those methods here give a
 * fixed type code, ErrorData.ERROR, false and an exception. Both help renderers walk the same
 * parameter list in order, and getHelp also backs toString. Equality and hashCode use only the
 * name.
 */
package com.cyvonia.expression.functions;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.util.StringUtils;

public abstract class Function
{
    /**
     * Name used by getSyntax, the help declaration, hashCode, equals and the FunctionManager
     * lookups that go through getName.
     */
    protected String name;
    private String title;
    private String group;
    private String description;
    private ParameterList parameters;
    private boolean infiniteParam;
    /**
     * Deprecation text. Null means not deprecated; any non-null text, even empty, makes
     * isDeprecated return true.
     */
    private String deprecated;
    private String returnDesc;

    /**
     * Stylesheet text built once by getCss and shared by every Function instance.
     */
    private static String cssStr = null;

    /**
     * Older form: the description falls back to the title and the return description stays null.
     */
    @Deprecated
    public Function(String name, String title, String group)
    {
        this.parameters = new ParameterList();
        this.infiniteParam = false;

        this.name = name;
        this.title = title;
        this.group = group;

        this.description = title;
    }

    public Function(String name, String title, String group, String funDesc, String resultDesc)
    {
        this.parameters = new ParameterList();
        this.infiniteParam = false;

        this.name = name;
        this.title = title;
        this.group = group;

        this.description = funDesc;
        this.returnDesc = resultDesc;
    }

    public String getName()
    {
        return this.name;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getGroup()
    {
        return this.group;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String value)
    {
        this.description = value;
    }

    public void appendParameter(String name, String title, int dataType)
    {
        appendParameter(name, title, dataType, false, false, null);
    }

    /**
     * Appends a parameter at the next position, so the order of calls fixes the order in the
     * syntax and help output. A null defaultValue means no default note is printed.
     */
    public void appendParameter(String name, String title, int dataType, boolean canOmit, boolean isSign, String defaultValue)
    {
        Parameter param = new Parameter();
        param.name = name;
        param.title = title;
        param.dataType = dataType;
        param.canOmit = canOmit;
        param.isSign = isSign;
        param.defaultValue = defaultValue;

        this.parameters.append(param);
    }

    /**
     * Adds a non-omittable parameter flagged isExpr, with its data type fixed to 2.
     */
    public void appendExprParameter(String name, String title)
    {
        Parameter param = new Parameter();
        param.name = name;
        param.title = title;
        param.dataType = 2;
        param.canOmit = false;
        param.isSign = false;
        param.isExpr = true;

        this.parameters.append(param);
    }

    public int getParameterCount()
    {
        return this.parameters.size();
    }

    public Parameter getParameter(int index)
    {
        return this.parameters.get(index);
    }

    public boolean isInfiniteParameter()
    {
        return this.infiniteParam;
    }

    /**
     * When true, the syntax and help strings end with a marker showing that more arguments may
     * follow.
     */
    public void setInfiniteParameter(boolean value)
    {
        this.infiniteParam = value;
    }

    public boolean isDynamicResult()
    {
        return false;
    }

    public boolean isStateful()
    {
        return false;
    }

    public boolean isDeprecated()
    {
        if (deprecated != null)
            return true;
        return false;
    }

    /**
     * True stores a fixed default message as the deprecation text; false clears it, so
     * isDeprecated turns false.
     */
    public void setDeprecated(boolean deprecated)
    {
        this.deprecated = (deprecated ? "该函数已废弃" : null);
    }

    /**
     * Stores custom deprecation text that both help renderers show; passing null clears
     * deprecation.
     */
    public void setDeprecatedDescription(String desc){
    	this.deprecated = desc;
    }

    /**
     * Default result type code for functions that do not override it. generateFuncDeclaration
     * calls this with null parameters, so an override reached through help must either accept null
     * or throw a RuntimeException.
     */
    public int judgeResultType(NodeList parameters)
    {
        return 15;
    }

    /**
     * Default evaluation returns ErrorData.ERROR instead of throwing; functions that compute a
     * value override it.
     */
    public AbstractData callFunction(DataContext dataContext, NodeList parameters) throws ExpressionException
    {
        return ErrorData.ERROR;
    }

    public String getSyntax()
    {
        return getFunctionFormat(false);
    }

    public String getSyntaxDescription()
    {
        return getFunctionFormat(true);
    }

    /**
     * Builds name(a,[b]), or the same string with titles. Omittable parameters are bracketed, and
     * an infinite parameter list adds "[,...]". For example, name SUM with required a, omittable b
     * and infiniteParam set gives SUM(a,[b][,...]).
     */
    private String getFunctionFormat(boolean useTitle)
    {
        StringBuffer str = new StringBuffer();
        if(!useTitle)
            str.append(name);
        else
            str.append(title);
        str.append('(');
        for (int i = 0; i < this.parameters.size(); i++)
        {
            if (i != 0)
                str.append(',');
            if (this.parameters.get(i).canOmit)
                str.append('[');
            if(!useTitle)
                str.append(this.parameters.get(i).name);
            else
                str.append(this.parameters.get(i).title);
            if (this.parameters.get(i).canOmit)
                str.append(']');
        }
        if (this.infiniteParam)
            str.append("[,...]");
        str.append(')');

        return str.toString();
    }

    /**
     * Reports whether this function can be translated to SQL for the given database type; getHelp
     * asks with 0 to decide whether to add its SQL note.
     */
    public boolean canConvertToSQL(int dbtype)
    {
        return false;
    }

    /**
     * Default translation throws an ExpressionException naming the function, matching
     * canConvertToSQL returning false here.
     */
    public void generateSQLExpression(int dbtype, StringBuffer str, boolean hasOutofGroup, NodeList parameters) throws ExpressionException
    {
        throw new ExpressionException("函数(" + this.getName() + ")未支持SQL翻译！");
    }

    /**
     * Builds the stylesheet on the first call and caches it in the static field; later calls
     * return the cached text.
     */
    protected String getCss(){
    	if(cssStr==null){
	    	StringBuffer buffer = new StringBuffer();
	    	buffer.append("table{").append("\n");
	    	buffer.append("border: none;").append("\n");
	    	buffer.append("border-collapse: collapse;").append("\n");
	    	buffer.append("font-size:10pt;").append("\n");
	    	buffer.append("margin:2px;").append("\n");
	    	buffer.append("width:100%;").append("\n");
	    	buffer.append("height:100%;").append("\n");
	    	buffer.append("}").append("\n");
	    	buffer.append("td{").append("\n");
	    	buffer.append("border: 1px solid #fff;").append("\n");
	    	buffer.append("color: #616161;").append("\n");
	    	buffer.append("line-height: 180%;").append("\n");
	    	buffer.append("background-color: #f2f2f2;").append("\n");
	    	buffer.append("}").append("\n");
	    	buffer.append("th {").append("\n");
	    	buffer.append("font-weight:normal;").append("\n");
	    	buffer.append("border:1px solid #fff;").append("\n");
	    	buffer.append("background-color: #c5ecf9;").append("\n");
	    	buffer.append("}").append("\n");
	    	buffer.append("div.box {").append("\n");
	    	buffer.append("margin:2px;").append("\n");
	    	buffer.append("border:2px solid #AEDEF2;").append("\n");
	        buffer.append("border-spacing:2px;").append("\n");
	        buffer.append("border-radius: 10px;").append("\n");
	        buffer.append("padding: 4px;").append("\n");
	    	buffer.append("}").append("\n");
	    	cssStr = buffer.toString();
    	}
    	return cssStr;
    }
    /**
     * Plain-text help: the declaration line, then optional deprecation and description lines, the
     * parameters, optional return text and an optional SQL note, each ending with
     * StringUtils.LINE_SEPARATOR.
     */
    public String getHelp(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("函数： ");
        generateFuncDeclaration(buffer,StringUtils.LINE_SEPARATOR);
        buffer.append(StringUtils.LINE_SEPARATOR);
        if(!StringUtils.isEmpty(this.deprecated)){
        	buffer.append("不推荐：").append(this.deprecated).append(StringUtils.LINE_SEPARATOR);
        }
        if(!StringUtils.isEmpty(this.description)){
	        buffer.append("描述： ").append(this.description).append(StringUtils.LINE_SEPARATOR);
        }
        buffer.append("参数：");
        // One parameter stays on the label's line, several go one per tab-indented line, and none
        // prints a placeholder.
        int size = this.parameters.size();
        if(size == 1){
        	generateParamDeclaration(buffer,this.parameters.get(0),StringUtils.LINE_SEPARATOR);
        	buffer.append(StringUtils.LINE_SEPARATOR);
        }else if(size > 1){
        	buffer.append(StringUtils.LINE_SEPARATOR);
            for(int i=0;i<this.parameters.size();i++){
            	buffer.append('\t');
            	generateParamDeclaration(buffer,this.parameters.get(i),StringUtils.LINE_SEPARATOR);
            	buffer.append(StringUtils.LINE_SEPARATOR);
            }
        }else
        	buffer.append("无").append(StringUtils.LINE_SEPARATOR);

        String retStr = this.getReturnDescription();
    	if(!StringUtils.isEmpty(retStr)){
	        buffer.append("返回： ").append(retStr);
	        buffer.append(StringUtils.LINE_SEPARATOR);
    	}
        if(canConvertToSQL(0)){
            buffer.append("备注：");
            buffer.append("支持转化为SQL");
            buffer.append(StringUtils.LINE_SEPARATOR);
        }
        return buffer.toString();
    }

    /**
     * HTML help laid out as a five-column table: each row has a header cell plus either one
     * spanning cell or four data cells. Newlines in the deprecation, description and return texts
     * are turned into <br>.
     */
    public String getHTMLHelp(){
    	final String lineSeparator = "<br>";
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");

        buffer.append("<head>");
        buffer.append("<style type=\"text/css\">");
        buffer.append(getCss());
        buffer.append("</style>");
        buffer.append("</head>");

        buffer.append("<body style='width:100%;height:100%;margin:0px;padding:0px;overflow-x:hidden;'>");
        buffer.append("<table cellpadding=\"3\" >");
        buffer.append("<col align=\"right\" width=\"70\"/><col align=\"left\" width=\"100\"/><col align=\"left\" width=\"75\"/><col align=\"left\"/><col align=\"left\"  width='200'/>");

        buffer.append("<tr><th>").append("函数： ").append("</th><td colspan=\"4\">");
        generateFuncDeclaration(buffer,lineSeparator);
        buffer.append("</td></tr>");
        if(!StringUtils.isEmpty(this.deprecated)){
        	buffer.append("<tr><th>").append("不推荐：").append("</th><td colspan=\"4\">").append(this.deprecated.replaceAll("\n", lineSeparator)).append("</td></tr>");
        }
        if(!StringUtils.isEmpty(this.description)){
        	buffer.append("<tr><th>").append("描述： ").append("</th><td colspan=\"4\">").append(this.description.replaceAll("\n", lineSeparator)).append("</td></tr>");
        }

        int size = this.parameters.size();
        if(size == 1){
        	buffer.append("<tr><th>").append("参数：").append("</th>");
        	getParamHttpHelp(buffer,this.parameters.get(0),lineSeparator);
        }else if(size > 1){
        	// With several parameters the header cell spans all their rows, so the first parameter
        	// shares the header's row and each later one opens a new row through </tr><tr>. Three
        	// parameters give rowspan 3 and three rows.
        	buffer.append("<tr><th rowspan=\"").append(this.parameters.size()).append("\">").append("参数：").append("</th>");
            for(int i=0;i<this.parameters.size();i++){
            	getParamHttpHelp(buffer,this.parameters.get(i),lineSeparator);
            	if(i != this.parameters.size()-1){
            		buffer.append("</tr><tr>");
            	}
            }
        	buffer.append("</tr>");
        }else{
        	buffer.append("<tr><th>").append("参数：").append("</th>");
        	// Even with no parameters, four cells are written so the row matches the column
        	// layout.
        	buffer.append("<td>").append("无").append("</td>").append("<td>-</td><td>-</td><td>-</td>");
        	buffer.append("</tr>");
        }

        String retStr = this.getReturnDescription();
    	if(!StringUtils.isEmpty(retStr)){
	        buffer.append("<tr><th>").append("返回： ").append("</th><td colspan=\"4\">").append(retStr.replaceAll("\n", lineSeparator));
	        buffer.append("</td></tr>");
    	}

        buffer.append("</table>");
        buffer.append("</body>");
        buffer.append("</html>");
        return buffer.toString();
    }

    /**
     * Writes the four data cells of one parameter row: name, raw type, title and notes. The caller
     * opens and closes the row.
     */
    private void getParamHttpHelp(StringBuffer buffer, Parameter param, String lineSeparator){
    	buffer.append("<td align=\"right\">").append(param.name).append(": ").append("</td>");
    	buffer.append("<td>").append(DataType.getRawType(param.dataType)).append("</td>");
    	buffer.append("<td>").append(param.title).append("</td>");
    	buffer.append("<td>");
    	StringBuilder str = new StringBuilder();
        // The notes join the omit flag and the default value with ",&nbsp;"; when both are set,
        // the omit note comes first.
        if(param.canOmit){
        	if(str.length()!=0) str.append(",&nbsp;");
        	str.append("可省略");
        }
        if(param.defaultValue!=null){
        	if(str.length()!=0) str.append(",&nbsp;");
        	str.append("默认值").append('(').append(param.defaultValue).append(')');
        }
        // &nbsp; keeps an empty notes cell visible.
        if(str.length()==0){
        	str.append("&nbsp;");
        }
        buffer.append(str);
    	buffer.append("</td>");
    }

    /**
     * Writes "<result type> name(<type> p, [<type> q], ...)". An omittable parameter is bracketed
     * together with its type, and the separating comma stays outside the bracket.
     */
    private void generateFuncDeclaration(StringBuffer buffer,String lineSeparator){
    	// The base judgeResultType returns 15 without throwing, so this fallback value only
    	// matters for overrides.
    	int resultType = 0;
    	try{
    		resultType = this.judgeResultType(null);
    	}catch(RuntimeException e){
    		// result type cannot be judged without parameters, fall back to "any"
    	}
    	buffer.append(typeToString(resultType)).append(' ');
    	buffer.append(this.name).append('(');
    	// Tracks whether a comma is needed before the next parameter.
    	boolean hasAppendParam = false;
        for(int i=0;i<this.parameters.size();i++){
        	Parameter param = this.parameters.get(i);
        	if(hasAppendParam){
        		if(param.canOmit){
        			buffer.append(", ").append('[');
        		}else{
        			buffer.append(", ");
        		}
        	}else{
        		if(param.canOmit){
	        		buffer.append("[");
	        	}
        	}
        	buffer.append(typeToString(param.dataType)).append(' ').append(param.name);
        	if(param.canOmit)   buffer.append("]");
        	hasAppendParam = true;
        }
        if(this.infiniteParam) buffer.append(", ...");
        buffer.append(')');
    }

    /**
     * Type code 0 prints as "any"; other codes go through DataType.getRawType.
     */
    private String typeToString(int type){
    	if(type == 0) return "any";
    	return DataType.getRawType(type);
    }

    /**
     * Writes "name: type - title", followed by the optional omit and default notes, all on one
     * line.
     */
    private void generateParamDeclaration(StringBuffer buffer,Parameter param,String lineSeparator){
        buffer.append(param.name).append(": ").append(DataType.getRawType(param.dataType)).append(" - ").append(param.title);
    	if(param.canOmit) buffer.append(", 可省略");
        if(param.defaultValue!=null) buffer.append(", 默认值").append('(').append(param.defaultValue).append(')');

    }

    /**
     * Makes the plain-text help the string form of a function.
     */
    public String toString(){
    	return getHelp();
    }

    /**
     * Hashes only the name, matching equals; a null name hashes to 0.
     */
    public int hashCode(){
    	return this.name == null ? 0: this.name.hashCode();
    }

    public String getReturnDescription() {
		return returnDesc;
	}

    public void setReturnDescription(String returnDesc) {
		this.returnDesc = returnDesc;
	}

	/**
	 * Two functions are equal when their names match case-sensitively or are both null; all other
	 * fields are ignored.
	 */
	public boolean equals(Object obj){
    	if(this == obj) return true;
    	if(obj == null) return false;
    	if(!(obj instanceof Function)) return false;
    	Function other = (Function) obj;
    	return this.name == null ? other.name == null :this.name.equals(other.name);
    }

    public boolean calcTest(){
    	return false;
	}
}
