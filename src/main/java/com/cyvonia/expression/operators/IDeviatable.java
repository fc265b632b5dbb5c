/*
 * Exposes a nullable Double tolerance that GreaterEqual, Less and LessEqual pass to
 * Equal.checkDoubleEqual.
 */
package com.cyvonia.expression.operators;

/**
 * 相等的比较运算提供误差
 */
public interface IDeviatable {

  public Double getDeviation();
  public void setDeviation(Double deviation);

}
