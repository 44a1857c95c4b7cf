// Stand-in for VasSonic (not served): the engine's settings; the stand-in has none.
package com.tencent.sonic.sdk;

public class SonicConfig {
    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
