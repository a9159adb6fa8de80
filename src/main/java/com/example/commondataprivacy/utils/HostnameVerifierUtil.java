package com.example.commondataprivacy.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HostnameVerifierUtil {

    /**
     * Accepts any host name. The certificate itself is still checked by the trust manager the
     * caller sets up (the firmware server's own CA).
     */
    public static HostnameVerifier createInsecureHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
    }
}
