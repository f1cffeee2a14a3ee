/*
 * Defines a one-method callback, afterExecute, that takes no arguments and returns nothing;
 * implementers supply the code to be invoked.
 */
package com.lanvifen.app.core.utils;

public interface IAfterExecute {
    void afterExecute();
}
