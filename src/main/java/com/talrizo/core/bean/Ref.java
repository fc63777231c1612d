package com.talrizo.core.bean;

/**
 * A value holder that inner classes and callbacks can change.
 */
public class Ref<T> {

    private T value;

    public Ref() {
    }

    public Ref(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
