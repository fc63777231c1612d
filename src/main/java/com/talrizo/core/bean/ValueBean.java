package com.talrizo.core.bean;

/**
 * A value holder that inner classes and callbacks can change.
 */
public class ValueBean<T> {

    private T value;

    public ValueBean() {
    }

    public ValueBean(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
