/*
 * Declares an enum with an empty list of constants, so values() returns an empty array.
 */
package com.lanvifen.app.core.type;

public enum TariffDetailType {
}
