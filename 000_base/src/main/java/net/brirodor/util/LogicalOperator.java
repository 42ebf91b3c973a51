package net.brirodor.util;

/**
 * The operators that combine conditions; the name is the text shown between the operands.
 */
public enum LogicalOperator {
	NOT, AND, OR, XOR
}
