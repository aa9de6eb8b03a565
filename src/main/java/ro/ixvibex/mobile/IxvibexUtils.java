/*
 * Tells whether the device holds a local IP address that exactly matches one of a supplied set of
 * address strings, checked only while the active network is mobile data. It asks
 * ConnectivityManager for the active network. Only when that network is TYPE_MOBILE does it walk
 * every network interface and every address on each, logging them as it goes. The first
 * non-loopback match returns true; no active network, no match, or a SocketException all end in
 * false.
 */
package ro.ixvibex.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;

public class IxvibexUtils {

    public static boolean isConnectingViaVodafoneIP(Context context, Collection<String> vodafoneIPs) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the method goes straight
        // to the false result.
        if (networkInfo != null) {
            Log.d(IxvibexUtils.class.getSimpleName(), "NetworkType = " + networkInfo.getType());
            Log.d(IxvibexUtils.class.getSimpleName(), "NetworkName = " + connectivityManager.getActiveNetworkInfo().getTypeName());
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                        NetworkInterface netI = enNetI.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                String ip = inetAddress.getHostAddress().toString();
                                Log.d(IxvibexUtils.class.getSimpleName(), netI.getDisplayName() + " - " + "IP: " + ip);
                                if (vodafoneIPs.contains(ip)) {
                                    Log.d(IxvibexUtils.class.getSimpleName(), "Vodafone IP FOUND");
                                    return true;
                                }
                            }
                        }
                    }
                } catch (SocketException ex) {
                    // An enumeration failure is only logged; control leaves the loop and reaches
                    // the false result.
                    Log.e(IxvibexUtils.class.getSimpleName(), ex.getMessage(), ex);
                }
            }
        }
        Log.d(IxvibexUtils.class.getSimpleName(), "Vodafone IP NOT FOUND");
        return false;
    }
}
