/*
 * Evaluates its child against a value pulled out of the input by a PropertyAccessor, scoring 0
 * when that value is null or the accessor throws.
 */
package com.lorrilix.libraries.util.query.terms;

import com.lorrilix.libraries.util.query.PropertyAccessor;

@SuppressWarnings("rawtypes")
public class Property extends UnaryOp {

	private final String property;
	private final PropertyAccessor accessor;

	public Property(final String property, final Term t, final PropertyAccessor accessor) {
		super(t);
		this.property = property;
		this.accessor = accessor;
	}

	@Override
	public float eval(Object o) {
		Object value;
		try {
			value = accessor.getValue(o);
		} catch (Exception ex) {
			value = null;
		}
		// The child receives the extracted value, not the original object, so nested terms work on
		// the property itself.
		return value != null ? child.eval(value) : 0;
	}

	@Override
	public String toString() {
		return new StringBuilder("property[").append(property).append("]").toString();
	}

}
