// Stand-in for the DP content SDK's widget interface (com.bytedance.sdk.dp.IDPWidget).
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();
}
