/*
 * Wraps one int that cannot be changed after construction in a Serializable object.
 */
package com.selvinor.sketchphotoeditor.utilities;

import java.io.Serializable;

public class IntValue implements Serializable {
    private int value;
    public IntValue(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
