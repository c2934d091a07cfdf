/*
 * Immutable wrapper that carries one long value, set at construction.
 */
package com.zenronex.ikk.bus;

public class LongHolder {
    public final long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
