// Stand-in for Umeng sign-in (not served): sign-in settings; no sign-in service is here, so they change nothing.
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean needAuth) {
        return this;
    }
}
