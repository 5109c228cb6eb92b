// Stand-in for the vendor tool library com.goodc.c.CoolTools: method04 signs its three inputs, method03 records the app.
package com.goodc.c;

import android.app.Application;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CoolTools {
    public static Application application;

    private CoolTools() {
    }

    /** Hex MD5 of the three inputs joined with '&'. */
    public static String method04(String a, String b, String c) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((a + "&" + b + "&" + c).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void method03(Application app) {
        application = app;
    }
}
