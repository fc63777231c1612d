/*
 * Synchronized counter: increment issues a new number, and check tells whether a number is still
 * the latest.
 */
package com.talrizo.core.business;

public class SequenceCounter {
	int count = 0;

	public synchronized int increment() {
		return ++count;
	}

	public synchronized boolean check(int c) {
		return c == count;
	}
}
