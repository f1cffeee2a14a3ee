/*
 * Immutable menu entry: an int name, the fragment class it relates to, an item type and a count.
 */
package com.lanvifen.app.core.model;

import com.lanvifen.app.core.type.MenuItemType;

public class MenuOption {

    private int name;
    private Class fragmentClass;
    private MenuItemType type;
    private int count;

    public MenuOption(int name, Class fragmentClass, MenuItemType type, int count) {
        this.name = name;
        this.fragmentClass = fragmentClass;
        this.type = type;
        this.count = count;
    }

    /**
     * Delegates to the full constructor with count set to 0, the same as passing 0 explicitly.
     */
    public MenuOption(int name, Class fragmentClass, MenuItemType type) {
        this(name, fragmentClass, type, 0);
    }

    public int getName() {
        return name;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public MenuItemType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
