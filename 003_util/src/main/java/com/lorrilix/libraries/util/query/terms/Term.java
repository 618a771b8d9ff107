package com.lorrilix.libraries.util.query.terms;

/**
 * A Term is a leaf in a syntactic parse tree.
 * 
 */
public abstract class Term implements Iterable<Term> {

	/**
	 * Calculates the probability result
	 */
	public abstract float eval(Object o);

	/**
	 * Abstract, so every term must supply its own text.
	 */
	@Override
	public abstract String toString();

}
