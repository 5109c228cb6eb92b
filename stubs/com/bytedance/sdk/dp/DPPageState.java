// Stand-in for the DP content SDK's page state enum (com.bytedance.sdk.dp.DPPageState).
package com.bytedance.sdk.dp;

public enum DPPageState {
    ON_RESUME,
    ON_PAUSE
}
