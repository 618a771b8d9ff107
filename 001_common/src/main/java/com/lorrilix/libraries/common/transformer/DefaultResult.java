/*
 * Result that returns the value passed to its constructor, null included.
 */
package com.lorrilix.libraries.common.transformer;

public class DefaultResult<R> implements Result<R> {

	private R result;

	public DefaultResult(R result) {
		this.result = result;
	}
	
	@Override
	public R getResult() {
		return result;
	}

}
