// Stand-in for the DP content SDK's draw-widget parameters (com.bytedance.sdk.dp.DPWidgetDrawParams).
package com.bytedance.sdk.dp;

import android.view.View;

/**
 * The draw fragment in these stubs reads only listener; the ad code ids, ad offset, quiz mode,
 * close settings and ad listener are stored but have no effect.
 */
public final class DPWidgetDrawParams {
    String liveAdCodeId;
    String liveNativeAdCodeId;
    int adOffset;
    int quizMode;
    boolean hideClose;
    View.OnClickListener closeListener;
    IDPDrawListener listener;
    IDPAdListener adListener;

    private DPWidgetDrawParams() {
    }

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams liveAdCodeId(String id) {
        liveAdCodeId = id;
        return this;
    }

    public DPWidgetDrawParams liveNativeAdCodeId(String id) {
        liveNativeAdCodeId = id;
        return this;
    }

    public DPWidgetDrawParams adOffset(int offset) {
        adOffset = offset;
        return this;
    }

    public DPWidgetDrawParams quizMode(int mode) {
        quizMode = mode;
        return this;
    }

    public DPWidgetDrawParams hideClose(boolean hide, View.OnClickListener listener) {
        hideClose = hide;
        closeListener = listener;
        return this;
    }

    public DPWidgetDrawParams listener(IDPDrawListener listener) {
        this.listener = listener;
        return this;
    }

    public DPWidgetDrawParams adListener(IDPAdListener listener) {
        adListener = listener;
        return this;
    }
}
