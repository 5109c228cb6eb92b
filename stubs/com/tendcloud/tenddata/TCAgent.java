// Stand-in for the TalkingData analytics agent (com.tendcloud.tenddata.TCAgent): records its settings, sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {
    public static boolean LOG_ON = true;
    public static Context context;
    public static String appId;
    public static String channel;
    public static boolean reportUncaughtExceptions;

    private TCAgent() {
    }

    /**
     * Only stores the arguments; unlike TalkingData's agent, nothing is collected or sent.
     */
    public static void init(Context context, String appId, String channel) {
        TCAgent.context = context;
        TCAgent.appId = appId;
        TCAgent.channel = channel;
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }
}
