/*
 * Names four resource categories as plain constants with no attached data.
 */
package com.lanvifen.app.core.type;

public enum ResourceType {
    PACKAGE, PREPAID, TREND, ACCUMULATOR
}
