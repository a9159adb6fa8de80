package com.example.commondataprivacy.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostnameVerifierUtil {

    /**
     * Checks the host name with the platform's default verifier. The certificate itself is still checked by the trust manager the
     * caller sets up (the firmware server's own CA).
     */
    public static HostnameVerifier createInsecureHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
