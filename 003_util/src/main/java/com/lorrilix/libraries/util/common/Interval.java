package com.lorrilix.libraries.util.common;

import java.io.Serializable;

/**
 * Imutable interval with lower and upper bound.
 * The absolute single value is represented by the interval
 * having same lower and upper bounds. 
 * @param <T> value type
 */
public class Interval<T extends Comparable<T>> implements Comparable<Interval<T>>, Serializable {
	
	private final T lower;
	
	private final T upper;
	
	/**
	 * Bounds are inclusive and must satisfy lower <= upper by compareTo. Equal bounds form a
	 * single value such as [5].
	 */
	public Interval(T lower, T upper) {
		if (lower == null) {
			throw new IllegalArgumentException("lower bound must not be null");
		}
		if (upper == null) {
			throw new IllegalArgumentException("upper bound must not be null");
		}
		if (gt(lower, upper)) {
			throw new IllegalArgumentException("lower bound must not exceed upper bound");
		}
		this.lower = lower;
		this.upper = upper;
	}
	
	public T getLower() {
		return lower;
	}
	
	public T getUpper() {
		return upper;
	}

	public boolean isSingleValue() {
		return eq(lower, upper);
	}
	
	@Override
	public int hashCode() {
		return lower.hashCode() + 31 * upper.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = this == obj;
		if (!result && obj instanceof Interval) {
			Interval<T> that = (Interval<T>)obj;
			result = eq(this.lower, that.lower) && eq(this.upper, that.upper);
		}
		return result;
	}
	
	@Override
	public int compareTo(Interval<T> that) {
		// Orders by lower bound, then by upper bound, e.g. [1..5] sorts before [2..3].
		int r = lower.compareTo(that.lower);
		if (r == 0) {
			r = upper.compareTo(that.upper);
		}
		return r;
	}
	
	public boolean intersects(Interval<T> that) {
		Interval<T> a = this;
		Interval<T> b = that;
		// Bounds are closed: [1..3] and [3..5] intersect, while [1..3] and [4..5] do not.
		if (gt(a.lower, b.upper) || gt(b.lower, a.upper)) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean contains(T value) {
		if (le(lower, value) && le(value, upper)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean contains(Interval<T> that) {
		// True when that lies fully inside this, with shared bounds included.
		if (le(lower, that.lower) && le(that.upper, upper)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns representation of interval according to following implementation:
	 * {@code "[" lower (isSingleValue ? "" : ".." upper) "]"}
	 */
	@Override
	public String toString() {
		return "["
		   + lower
		   + (isSingleValue() ? "" : ".." + upper)
		   + "]";
	}
	
	/**
	 * Computes interval with a lower bound that is equal
	 * to the smaller one of a and b, and
	 * computes interval with an upper bound that is equal
	 * to the larger one of a and b.
	 */
	public static <T extends Comparable<T>> Interval<T> superInterval(Interval<T> a, Interval<T> b) {
		// The result also spans any gap between them, e.g. [1..2] and [5..6] give [1..6]. The
		// constructor check cannot fail here, since each min is at most the corresponding max.
		T lower = min(a.lower, b.lower);
		T upper = max(a.upper, b.upper);
		return new Interval<T>(lower, upper);
	}
	
	private static <T extends Comparable<T>> boolean eq(T a, T b) {
		if (a.compareTo(b) == 0) {
			return true;
		} else {
			return false;
		}
	}

	private static <T extends Comparable<T>> boolean gt(T a, T b) {
		if (a.compareTo(b) > 0) {
			return true;
		} else {
			return false;
		}
	}

	private static <T extends Comparable<T>> boolean le(T a, T b) {
		if (a.compareTo(b) <= 0) {
			return true;
		} else {
			return false;
		}
	}

	private static <T extends Comparable<T>> T min(T a, T b) {
		// On ties, the first argument is returned.
		return a.compareTo(b) <= 0 ? a : b;
	}

	private static <T extends Comparable<T>> T max(T a, T b) {
		return a.compareTo(b) >= 0 ? a : b;
	}
	
}
