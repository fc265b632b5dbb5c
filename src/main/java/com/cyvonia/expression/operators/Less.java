/*
 * Implements the < comparison, with the same type tables, comparator route and ignoreNull
 * short-circuit as the other ordering operators. Unlike GreaterEqual and LessEqual, each outer
 * case of its value switch ends in break, so an unmatched pair goes straight to ErrorData.ERROR.
 * Pairs involving type code 1 treat values that Equal.checkDoubleEqual finds equal under the
 * deviation as not less.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.xlib.IComparator;
import com.cyvonia.xlib.IOperationComparator;

/**
 * 小于运算
 */
public final class Less extends Operator implements IDeviatable {
   /**
    * When true and neither operand has a comparator, an isNull operand yields BoolData.NULL
    * instead of a comparison.
    */
   private final boolean ignoreNull;
   /**
    * Passed to Equal.checkDoubleEqual only in the code-1 branches. It is null until setDeviation
    * is called.
    */
   private Double deviation;
   public static final String SIGN = "<";

   public Less() {
      this(false);
   }

   public Less(boolean ignoreNull) {
      this.sign = SIGN;
      this.title = "小于";
      this.priority = Priority.Compare;
      this.ignoreNull = ignoreNull;
   }

   public String getSignTitle() {
      return "<";
   }

   /**
    * Gives 4 for the listed same-group pairs, for a right code of 16 after a listed left code, and
    * for a left code of 16. Every other pair gives 15. Example: (5, 6) gives 4, (4, 2) gives 15.
    */
   public int getResultType(int data1Type, int data2Type, DataManager dm) {
      switch(data1Type) {
      case 1:
      case 3:
      case 14:
         switch(data2Type) {
         case 1:
         case 3:
         case 14:
         case 16:
            return 4;
         default:
            return 15;
         }
      case 2:
         switch(data2Type) {
         case 2:
         case 16:
            return 4;
         default:
            return 15;
         }
      case 4:
         switch(data2Type) {
         case 4:
         case 16:
            return 4;
         default:
            return 15;
         }
      case 5:
      case 6:
         switch(data2Type) {
         case 5:
         case 6:
         case 16:
            return 4;
         default:
            return 15;
         }
      case 16:
         return 4;
      }

      return 15;
   }

   /**
    * Parse-time version of the table: a code-16 operand makes the result 16 rather than 4.
    * Example: (16, 1) gives 16, (2, 2) gives 4.
    */
   public int checkResultType(Node operand1, Node operand2, ParseContext context) {
      int data1Type = operand1.getResultType();
      int data2Type = operand2.getResultType();
      switch(data1Type) {
      case 1:
      case 3:
      case 14:
         switch(data2Type) {
         case 1:
         case 3:
         case 14:
            return 4;
         case 16:
            return 16;
         default:
            return 15;
         }
      case 2:
         switch(data2Type) {
         case 2:
            return 4;
         case 16:
            return 16;
         default:
            return 15;
         }
      case 4:
         switch(data2Type) {
         case 4:
            return 4;
         case 16:
            return 16;
         default:
            return 15;
         }
      case 5:
      case 6:
         switch(data2Type) {
         case 5:
         case 6:
            return 4;
         case 16:
            return 16;
         default:
            return 15;
         }
      case 16:
         return 16;
      }

      return 15;
   }

   /**
    * Missing operand objects throw. With a comparator on either side, the comparator decides;
    * otherwise the dataType switch does.
    */
   public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
      if (data1 != null && data2 != null) {
         if (data1.comparator == null && data2.comparator == null) {
            if (this.ignoreNull && (data1.isNull || data2.isNull)) {
               return BoolData.NULL;
            } else {
               int data2Type = data2.dataType;
               // Each outer case ends in break, so data1 code 4 with data2 code 1 ends at
               // ErrorData.ERROR instead of trying another case.
               switch(data1.dataType) {
               case 1:
                  switch(data2Type) {
                  case 1:
                  case 2:
                  case 3:
                  case 14:
                     // compareTo < 0 alone is not enough here. If Equal.checkDoubleEqual accepts
                     // the pair as equal under the deviation, the result is FALSE.
                     return data1.compareTo(data2) < 0 && !Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
                  }
                  break;
               case 2:
                  switch(data2Type) {
                  case 1:
                     return data1.compareTo(data2) < 0 && !Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 14:
                     // Without code 1 on either side, the sign of compareTo alone decides.
                     return data1.compareTo(data2) < 0 ? BoolData.TRUE : BoolData.FALSE;
                  }
                  break;
               case 3:
               case 14:
                  switch(data2Type) {
                  case 1:
                     return data1.compareTo(data2) < 0 && !Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
                  case 2:
                  case 3:
                  case 14:
                     return data1.compareTo(data2) < 0 ? BoolData.TRUE : BoolData.FALSE;
                  }
                  break;
               case 4:
                  switch(data2Type) {
                  case 2:
                  case 4:
                     return data1.compareTo(data2) < 0 ? BoolData.TRUE : BoolData.FALSE;
                  }
                  break;
               case 5:
               case 6:
                  switch(data2Type) {
                  case 2:
                  case 5:
                  case 6:
                     return data1.compareTo(data2) < 0 ? BoolData.TRUE : BoolData.FALSE;
                  }
                  break;
               }

               return ErrorData.ERROR;
            }
         } else {
            // An IOperationComparator is asked with operation code 4. Otherwise a negative compare
            // result means TRUE.
            IComparator<Object> cp = getCommonComparator(data1.comparator, data2.comparator);
            if (cp instanceof IOperationComparator) {
               return ((IOperationComparator)cp).compare(4, data1.getAsObject(), data2.getAsObject()) ? BoolData.TRUE : BoolData.FALSE;
            } else {
               return cp.compare(data1.getAsObject(), data2.getAsObject()) < 0 ? BoolData.TRUE : BoolData.FALSE;
            }
         }
      } else {
         throw new IllegalArgumentException("小于比较的两个操作数都不能为空");
      }
   }

   public String getJavaIsNullSign() {
      return "&&";
   }

   public boolean canConvertToSQL(int databaseType) {
      return true;
   }

   /**
    * Writes operand1, " < " and operand2 into the buffer in order, adding no parentheses.
    */
   public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
      operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
      sqlBuffer.append(" < ");
      operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
   }

   public Double getDeviation() {
      return this.deviation;
   }

   /**
    * Changes the tolerance used by all later getResult calls on this instance; null is allowed.
    */
   public void setDeviation(Double deviation) {
      this.deviation = deviation;
   }

}
