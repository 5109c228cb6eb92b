// Stand-in for the DP content SDK's factory implementation behind DPSdk.factory().
package com.bytedance.sdk.dp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class DPWidgetFactory implements IDPWidgetFactory {

    /** Answers right away: one drama per id asked, or an error while the SDK is not started. */
    @Override
    public void requestDrama(List<Long> ids, DramaCallback callback) {
        if (!DPSdk.isStartSuccess()) {
            callback.onError(-1, "DPSdk not started");
            return;
        }
        List<DPDrama> dramas = new ArrayList<>();
        for (Long id : ids) {
            dramas.add(new DPDrama(id));
        }
        callback.onSuccess(dramas, new HashMap<>());
    }

    @Override
    public IDPWidget createDraw(DPWidgetDrawParams params) {
        DPDrawFragment fragment = new DPDrawFragment();
        fragment.params = params;
        return fragment;
    }
}
