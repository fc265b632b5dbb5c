/*
 * Declares an empty node class with no fields, methods or base type.
 */
package com.cyvonia.expression.nodes;

public class LoopControlNode {
}
