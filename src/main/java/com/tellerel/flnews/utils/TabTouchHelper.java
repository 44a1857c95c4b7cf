/*
 * Attaches one shared touch listener to every tab of a TabLayout and tags each tab view with its
 * index, getting the views through getTabView.
 */
package com.tellerel.flnews.utils;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class TabTouchHelper {


    public static void setTabTouchListener(TabLayout tabLayout, View.OnTouchListener listener) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = getTabView(tabLayout, i);
            if (null != tabView) {
                // The index tag lets the shared listener tell which tab was touched by reading the
                // view's tag.
                tabView.setTag(Integer.valueOf(i));
                tabView.setOnTouchListener(listener);
            }
        }
    }

    // 通过反射获取tab视图
    private static View getTabView(TabLayout tabLayout, int pos) {
        TabLayout.Tab tab = tabLayout.getTabAt(pos);
        // A missing tab at that index yields null, and the caller skips it.
        if (null == tab) {
            return null;
        }
        // The tab's private view is read by its field name view; if that field is absent, the
        // field stays null and setAccessible throws.
        Field field_mView = null;
        try {
            field_mView = TabLayout.Tab.class.getDeclaredField("view");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        field_mView.setAccessible(true);
        View mView = null;
        try {
            // If the read fails, the error is printed and null is returned, so that tab gets no
            // listener.
            mView = (View) field_mView.get(tab);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mView;
    }
}
