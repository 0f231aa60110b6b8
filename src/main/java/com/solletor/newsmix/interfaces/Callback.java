/*
 * Generic callback taking a value of type TYPE and DATA.
 */
package com.solletor.newsmix.interfaces;

/**
 * Callback class.
 */

public interface Callback<TYPE, DATA> {
    void call(TYPE type, DATA data);
}
