package com.soldatix.common;

/**
 * A float held by reference, so that an action or a tween can write a value the owner reads.
 */
public class MutableFloat {

    private float value;

    public MutableFloat() {
    }

    public MutableFloat(float value) {
        this.value = value;
    }

    public float get() {
        return value;
    }

    public void set(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
