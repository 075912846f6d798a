/*
 * Finds this device's local network addresses using the Java network-interface API. One eagerly
 * created instance serves every caller, and the static GetServerIP delegates to getBroadcast2,
 * which returns the first non-loopback IPv4 address as text. getIpAddress picks an address on an
 * interface whose display name contains wlan0, eth0 or ap0. That address can then be passed to
 * getBroadcast to get the broadcast address of the interface holding it. The string methods report
 * failure with the literal text "null" rather than a null reference.
 */
package com.ixvora.basicwifilocalmultiplayerplugin;

import android.util.Log;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class IPManager {

    /**
     * Created during class initialisation, so getInstance and GetServerIP never see it unset.
     */
    private static IPManager ourInstance = new IPManager();



    private IPManager() {
    }

    public static IPManager getInstance() {
        return ourInstance;
    }

    public static String GetServerIP()
    {
        return ourInstance.getBroadcast2();
    }

    public String getBroadcast(InetAddress thisDeviceIP) {

        try {
            InetAddress iAddr = null;
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(thisDeviceIP);
            // No interface holds the address (it may have gone down), so it has no broadcast address.
            if (networkInterface == null)
                return "null";
            List<InterfaceAddress> lst = networkInterface.getInterfaceAddresses();
            for (InterfaceAddress iAddress : lst) {
                // IPv6 addresses have no broadcast address
                InetAddress broadcast = iAddress.getBroadcast();
                // When several addresses carry a broadcast address, the last one listed wins.
                if (broadcast != null)
                    iAddr = broadcast;
            }
            Log.d("Script","iAddr=" + iAddr);
            if (iAddr == null)
                return "null";
            return iAddr.getHostAddress();

        } catch (SocketException e) {

            e.printStackTrace();
            Log.d("Script","getBroadcast" + e.getMessage());
        }
        return "null";
    }

    public String getBroadcast2() {
        try {
            // Enumerate over all the interfaces
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();


                // Iterate over the addresses associated with the interface
                Enumeration<InetAddress> inetAddresses =  networkInterface.getInetAddresses();

                // Stops at the first match in enumeration order, so with several interfaces up the
                // result depends on that order.
                for (final InetAddress inetAddress : Collections.list(inetAddresses)) {


                    // Ignore the loopback address
                    if (!inetAddress.isLoopbackAddress()) {
                        final String address = inetAddress.getHostAddress();
                        Log.d("Script","addr=" + inetAddress);
                        // Check if it's ipv4 format
                        boolean isIPv4 = (address.indexOf(':') < 0);
                        if (isIPv4)
                            return address;
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("Script","getBroadcast" + ex.getMessage());
        }
        return "null";
    }


    public InetAddress getIpAddress() {
        InetAddress inetAddress = null;
        try {
            for (Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces(); networkInterfaceEnumeration.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                for (Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses(); inetAddressEnumeration.hasMoreElements(); ) {
                    InetAddress inetAddressTemp = inetAddressEnumeration.nextElement();
                    if (!inetAddressTemp.isLoopbackAddress()) {
                        // Matches by substring, so any display name containing one of these
                        // counts; if no interface matches, the result stays null.
                        if ( networkInterface.getDisplayName().contains("wlan0") ||
                                networkInterface.getDisplayName().contains("eth0") ||
                                networkInterface.getDisplayName().contains("ap0")) {
                            // Overwritten on every match, so the last qualifying address wins, and
                            // it may be IPv6 because the address family is not checked.
                            inetAddress = inetAddressTemp;
                            Log.e("Script", "address found!");
                        }
                    }
                }

            }

        } catch (SocketException ex) {

            Log.e("Script", ex.toString());
        }
        return inetAddress;
    }

}
