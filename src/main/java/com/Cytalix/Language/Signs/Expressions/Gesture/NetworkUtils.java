/*
 * Probes whether a URL's host answers by opening and closing a plain TCP socket, and holds two
 * static flags about the network state permission.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public final class NetworkUtils {
    /**
     * Set by YouTubeService the first time it looks up ACCESS_NETWORK_STATE.
     */
    static boolean permissionChecked = false;
    static boolean hasNetworkStatePermission = false;

    /**
     * True when the URL's host accepts a connection within two seconds; false at once when its
     * name does not resolve.
     */
    public static boolean isHostReachable(String url) {
        try {
            URL target = new URL(url);
            InetAddress address = InetAddress.getByName(target.getHost());
            // A URL without an explicit port uses its scheme's default, e.g. 443 for https.
            int port = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, port), 2000);
                return true;
            } finally {
                // The socket is closed whether the connect succeeded or timed out.
                socket.close();
            }
        } catch (IOException e) {
            // Malformed URLs, unknown hosts, timeouts and refused connections are all
            // IOExceptions, so each of them lands here.
            return false;
        }
    }
}
