/*
 * Classifies an item's place in a list of a given size, so that the first, last and only items can
 * be told apart.
 */
package com.lanvifen.app.core.type;

public enum PositionType {
    TOP, MIDDLE, FULL, BOTTOM;

    public static PositionType get(int current, int total) {
        // For example, total 1 gives FULL; with total 3, index 0 is TOP, index 1 is MIDDLE and
        // index 2 is BOTTOM.
        return (current == 0 && total == 1) ? FULL : (current == 0 ? TOP : (current == total - 1 ? BOTTOM : MIDDLE));
    }
}
