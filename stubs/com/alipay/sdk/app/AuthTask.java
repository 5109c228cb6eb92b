// Stand-in for the Alipay SDK's sign-in task (com.alipay.sdk.app.AuthTask): answers a result map computed
// from the auth info, with no Alipay app and no network.
package com.alipay.sdk.app;

import android.app.Activity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static volatile String refuseStatus;

    public AuthTask(Activity activity) {
    }

    /**
     * Makes the next authV2 call refuse with this resultStatus (e.g. "6001", cancelled by the user) and no
     * result; null cancels a pending refusal. A test's own call.
     */
    public static void refuseWith(String status) {
        refuseStatus = status;
    }

    /** Blocks like the real call (run it off the main thread). */
    public Map<String, String> authV2(String info, boolean isShowLoading) {
        Map<String, String> answer = new HashMap<>();
        String refused = refuseStatus;
        refuseStatus = null;
        if (refused != null) {
            answer.put("resultStatus", refused);
            answer.put("memo", "授权未完成");
            answer.put("result", "");
            return answer;
        }
        String hash = sha1(info);
        String userId = param(info, "user_id");
        if (userId == null) {
            userId = String.format("2088%012d", Long.parseLong(hash.substring(0, 12), 16) % 1000000000000L);
        }
        answer.put("resultStatus", "9000");
        answer.put("memo", "");
        answer.put("result", "success=true&result_code=200&auth_code=" + hash.substring(0, 32) + "&user_id=" + userId);
        return answer;
    }

    private static String param(String info, String key) {
        String query = info.substring(info.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(key) && !kv[1].isEmpty()) return kv[1];
        }
        return null;
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
