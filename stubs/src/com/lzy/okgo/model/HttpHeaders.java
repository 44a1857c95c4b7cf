// Stand-in for OkGo (not served): the default user agent, a mobile browser's, made from the device's system values.
package com.lzy.okgo.model;

import android.os.Build;

import java.util.Locale;

public class HttpHeaders {
    public static String getUserAgent() {
        Locale locale = Locale.getDefault();
        return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + locale.getLanguage() + "-"
                + locale.getCountry().toLowerCase(Locale.ROOT) + "; " + Build.MODEL + " Build/" + Build.ID
                + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    }
}
