/*
 * Implements the LIKE string operator. The type checks admit only codes 2 and 16. Evaluation turns
 * the right operand into a Java regular expression, escaping regex metacharacters, then mapping %
 * to .* and ? to a single character. It then tests the whole left string against that expression.
 * An isNull operand gives BoolData.NULL, while non-string data or missing operand objects throw
 * IllegalArgumentException. SQL generation writes the operands around LIKE unchanged.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.util.StringUtils;

/**
 * 字符串相似运算（%匹配任意多个字符，?匹配单个字符）
 */
public final class Like extends Operator {
   public Like() {
      this.sign = "LIKE";
      this.title = "字符串相似";
      this.priority = Priority.Compare;
   }

   public int getResultType(int data1Type, int data2Type, DataManager dm) {
      // Any combination of codes 2 and 16 gives 4, anything else gives 15. Example: (16, 2) gives
      // 4, (2, 3) gives 15.
      return (data1Type == 16 || data1Type == 2) && (data2Type == 16 || data2Type == 2) ? 4 : 15;
   }

   /**
    * Here any code-16 side yields 16, and only (2, 2) gives 4. Example: (2, 16) gives 16, (3, 2)
    * gives 15.
    */
   public int checkResultType(Node operand1, Node operand2, ParseContext context) {
      int data1Type = operand1.getResultType();
      int data2Type = operand2.getResultType();
      if (data1Type == 2) {
         if (data2Type == 2) {
            return 4;
         }

         if (data2Type == 16) {
            return 16;
         }
      } else if (data1Type == 16 && (data2Type == 2 || data2Type == 16)) {
         return 16;
      }

      return 15;
   }

   public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
      if (data1 != null && data2 != null) {
         // At run time both dataType values must be 2; every other combination throws.
         if (data1.dataType == 2 && data2.dataType == 2) {
            if (!data1.isNull && !data2.isNull) {
               String s1 = data1.getAsString();
               String s2 = data2.getAsString();
               
               String pattern = s2;
               // Backslashes are escaped first so the backslashes added by the steps after it are
               // not doubled.
               pattern = StringUtils.replace(pattern, "\\", "\\\\");
               // Dot and star are escaped before the % and ? conversions, because those
               // conversions insert . and * that must stay active.
               pattern = StringUtils.replace(pattern, ".", "\\.");
               pattern = StringUtils.replace(pattern, "*", "\\*");
               // The other regular expression characters match themselves too.
               pattern = pattern.replaceAll("[()\\[\\]{}+^$|]", "\\\\$0");
               
               // Example: a.b%c? becomes a\.b%c? after escaping and a\.b.*c. after conversion.
               // String.matches needs the whole of s1 to fit, so a.bxxcz matches but xa.bxxcz does
               // not.
               pattern = StringUtils.replace(pattern, "%", ".*");
               pattern = StringUtils.replace(pattern, "?", ".");
               return s1.matches(pattern) ? BoolData.TRUE : BoolData.FALSE;
            } else {
               return BoolData.NULL;
            }
         } else {
            throw new IllegalArgumentException("相似比较的两个操作数必须是字符类型");
         }
      } else {
         throw new IllegalArgumentException("相似比较的两个操作数都不能为空");
      }
   }

   public String getJavaIsNullSign() {
      return "||";
   }

   public boolean canConvertToSQL(int databaseType) {
      return true;
   }

   /**
    * The pattern reaches SQL as written, with its % and ? intact, not the regex built in
    * getResult.
    */
   public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
      operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
      sqlBuffer.append(" LIKE ");
      operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
   }

   public static void main(String[] args) {
      String s1 = "absddsg";
      String s2 = "ab%.ds?";
      String pattern = s2;
      pattern = StringUtils.replace(pattern, "%", ".*");
      pattern = StringUtils.replace(pattern, "?", ".");
      System.out.println(s1.matches(pattern));
   }
}
