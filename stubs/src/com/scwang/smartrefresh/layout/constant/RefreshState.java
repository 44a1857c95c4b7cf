// Stand-in for SmartRefreshLayout 1.x's constant.RefreshState (not served): the states the code tells apart, matched by name to 2.x's.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullUpToLoad, ReleaseToLoad, LoadReleased, Loading, Refreshing;

    /** The 1.x state of the same name, or null for one the code does not use. */
    public static RefreshState of(com.scwang.smart.refresh.layout.constant.RefreshState state) {
        for (RefreshState s : values()) {
            if (s.name().equals(state.name())) {
                return s;
            }
        }
        return null;
    }
}
