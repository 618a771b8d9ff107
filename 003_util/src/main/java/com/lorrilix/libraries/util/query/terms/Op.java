package com.lorrilix.libraries.util.query.terms;

/**
 * <p>
 * A term that is an operator
 * </p>
 * 
 */
public abstract class Op extends Term {
}
