/*
 * Base for leaf terms; their iteration yields nothing, so tree walkers stop here.
 */
package com.lorrilix.libraries.util.query.terms;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A value term without children.
 */
public abstract class Val extends Term {

	@Override
	public Iterator<Term> iterator() {
		List<Term> nothing = Collections.emptyList();
		return nothing.iterator();
	}

}
