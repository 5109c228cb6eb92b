// Stand-in for the DP content SDK's quiz answer handler (com.bytedance.sdk.dp.IDPQuizHandler).
package com.bytedance.sdk.dp;

public interface IDPQuizHandler {
    void reportResult(int index);
}
