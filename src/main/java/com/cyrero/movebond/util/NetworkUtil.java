/*
 * Connectivity helpers. checkNetworkConnection reads the active network's state, and ping times
 * TCP connects to a URL's host and port instead of sending ICMP.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class NetworkUtil {

    private static final String TAG = "NetworkUtil";
    private static final int PING_TIMEOUT = 3000;

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Average time in ms of count connections to the server of url; -1 when it cannot be reached.
     */
    public static float ping(int count, String url) {
        try {
            URL u = new URL(url);
            // Without an explicit port, the scheme default applies, such as 80 for http or 443 for
            // https.
            int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
            long total = 0;
            for (int i = 0; i < count; i++) {
                // Timing starts before the InetSocketAddress is built, so each sample also
                // includes resolving the host.
                long start = System.nanoTime();
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(u.getHost(), port), PING_TIMEOUT);
                } finally {
                    // The socket is closed even when connect fails; any failure ends the loop and
                    // returns -1.
                    socket.close();
                }
                total += System.nanoTime() - start;
            }
            // Nanoseconds to milliseconds, averaged: three connects totalling 150 ms give 50. A
            // count of 0 gives 0/0, which is NaN.
            return total / 1000000f / count;
        } catch (Exception e) {
            LogUtil.w(TAG, "ping " + url + " failed: " + e);
            return -1;
        }
    }
}
