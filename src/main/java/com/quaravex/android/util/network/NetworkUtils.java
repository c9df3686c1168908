/*
 * Tells whether the device has a connected network, whether that network is WiFi, and which IPv4
 * address it holds; both connectivity checks read the active network through getActiveNetworkInfo,
 * while getIP walks the network interfaces.
 */
package com.quaravex.android.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Network state of this device.
 */
public class NetworkUtils {

    /**
     * 是否联网
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // getActiveNetworkInfo gives null when there is no default network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * 是否 WiFi 连接
     */
    public static boolean isWifiConnect(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The device's IPv4 address (not loopback); null when there is none.
     */
    public static String getIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface ni : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address in interface enumeration order wins, so
                    // with WiFi and mobile both up either may be returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Reading the active network needs the ACCESS_NETWORK_STATE permission in the manifest.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
