/*
 * Single-method check: implementations return true from test() when their condition holds.
 */
package com.lanvifen.app.core.utils;

public interface Validator {
    boolean test();
}
