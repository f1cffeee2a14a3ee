/*
 * Distinguishes three kinds of store as plain constants without attached data.
 */
package com.lanvifen.app.core.type;

public enum StoreType {
    MONO_BRAND, DEALER_MONO_BRAND, DEALER
}
