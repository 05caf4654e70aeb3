/*
 * Answers two questions about the device network with static calls: whether the default network is
 * connected, and whether an interface that looks like a VPN is up.
 */
package ir.eldevel.farhang.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkCheck {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isConnect(Context context) {
        // getSystemService can return null for this service, and that case counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, so both checks are
        // needed.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a VPN interface (tun, ppp or pptp) is up.
     */
    public static boolean vpn() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces at all.
            if (interfaces == null) {
                return false;
            }
            for (NetworkInterface ni : Collections.list(interfaces)) {
                String name = ni.getName();
                // The match is by name prefix, so an up "tun0" counts and a down one does not.
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }
}
