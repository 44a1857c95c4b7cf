// Stand-in for VasSonic (not served): a session's settings; with no cache kept, the local-server switch changes nothing.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {
    public static class Builder {
        public Builder setSupportLocalServer(boolean supportLocalServer) {
            return this;
        }

        public SonicSessionConfig build() {
            return new SonicSessionConfig();
        }
    }
}
