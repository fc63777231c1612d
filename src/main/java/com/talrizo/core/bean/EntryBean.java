/*
 * Generic key/value pair with an optional identifier whose equality, hash and text form all come
 * from the one string that getDesc builds.
 */
package com.talrizo.core.bean;

import org.codehaus.jackson.annotate.JsonIgnore;

public class EntryBean<Key, Value> extends BaseBean {

	@JsonIgnore
	private String getDesc() {
		String desc = "{";
		desc += (this.key != null ? this.key.toString() : "");
		desc += ":";
		desc += (this.value != null ? this.value.toString() : "");
		if (identifier != null) {
			desc += ",identifier:" + identifier;
		}
		desc += "}";
		return desc;
	}

	public static final <K, V> EntryBean<K, V> newEntry(K key, V value) {
		return new EntryBean<K, V>(key, value);
	}

	public static final <K, V> EntryBean<K, V> newEntry(K key, V value, String identifier) {
		return new EntryBean<K, V>(key, value, identifier);
	}

    private Key key;

	private Value value;

	private String identifier;

	public EntryBean() {

	}

	public EntryBean(Key key, Value value) {
		this.key = key;
		this.value = value;
	}

	public EntryBean(Key key, Value value, String identifier) {
		this.key = key;
		this.value = value;
		this.identifier = identifier;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares descriptions, not types: EntryBean(1, 2) and EntryBean("1", "2") both describe
		// as {1:2} and so are equal.
		return obj instanceof EntryBean<?, ?> && ((EntryBean<?, ?>) obj).getDesc().equals(getDesc());
	}

	public String getIdentifier() {
        return this.identifier;
    }

	public Key getKey() {
		return key;
	}

	public Value getValue() {
		return value;
	}

	/**
	 * Key, value and identifier can change through their setters, so changing one after the entry
	 * is placed in a HashSet or HashMap changes its hash and can make it impossible to find.
	 */
	@Override
	public int hashCode() {
		return getDesc().hashCode();
	}

	public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

	public void setKey(Key key) {
		this.key = key;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return getDesc();
	}
}
