/*
 * Predicate interface whose isMatch decides whether a value of type T qualifies.
 */
package com.talrizo.core.business;

public interface Matcher2<T> {
	public boolean isMatch(T o);
}
