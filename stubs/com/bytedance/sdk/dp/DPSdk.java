// Stand-in for the ByteDance DP content SDK entry point (com.bytedance.sdk.dp.DPSdk): init, start, factory.
package com.bytedance.sdk.dp;

import android.content.Context;

public final class DPSdk {
    private static Context context;
    private static String settingsFile;
    private static DPSdkConfig config;
    private static boolean started;
    private static final IDPWidgetFactory FACTORY = new DPWidgetFactory();

    private DPSdk() {
    }

    public static void init(Context context, String settingsFile, DPSdkConfig config) {
        DPSdk.context = context;
        DPSdk.settingsFile = settingsFile;
        DPSdk.config = config;
    }

    /** Starts the SDK; it succeeds once init has been called. Reports to the listener right away. */
    public static void start(StartListener listener) {
        started = context != null;
        listener.onStartResult(started, started ? "start success: " + settingsFile : "DPSdk.init was not called");
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static IDPWidgetFactory factory() {
        return FACTORY;
    }

    public interface StartListener {
        void onStartResult(boolean isSuccess, String msg);
    }
}
