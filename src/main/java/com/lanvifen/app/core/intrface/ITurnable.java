/*
 * Tab host contract: add tagged content, set or read the active tab index, listen for selection,
 * and show tabs (optionally bound to a ViewPager) or hide them.
 */
package com.lanvifen.app.core.intrface;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

public interface ITurnable {

    void addTab(String tag, Object content);

    void setOnTabSelectedListener(TabLayout.OnTabSelectedListener onTabSelectedListener);

    void setActiveTab(int index);

    void showTabs();

    void showTabs(ViewPager viewPager);

    void hideTabs();

    Integer getActiveTab();

}
