// Stand-in for the DP content SDK's init configuration (com.bytedance.sdk.dp.DPSdkConfig).
package com.bytedance.sdk.dp;

public final class DPSdkConfig {
    public final boolean debug;

    private DPSdkConfig(boolean debug) {
        this.debug = debug;
    }

    public static final class Builder {
        private boolean debug;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public DPSdkConfig build() {
            return new DPSdkConfig(debug);
        }
    }
}
