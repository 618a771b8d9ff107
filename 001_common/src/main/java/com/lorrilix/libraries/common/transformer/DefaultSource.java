/*
 * Source that returns the value passed to its constructor, null included.
 */
package com.lorrilix.libraries.common.transformer;

public class DefaultSource<S> implements Source<S> {

	private S source;

	public DefaultSource(S source) {
		this.source = source;
	}
	
	@Override
	public S getSource() {
		return source;
	}

}
