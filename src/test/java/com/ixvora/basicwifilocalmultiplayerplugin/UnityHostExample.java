package com.ixvora.basicwifilocalmultiplayerplugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;

/**
 * Stand-in for the Unity game, which is not rebuilt here: it makes the calls a C# script makes
 * through AndroidJavaClass, on this machine's own interfaces, with Robolectric as Android's host.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        System.out.println("GetServerIP: " + IPManager.GetServerIP());
        InetAddress address = IPManager.getInstance().getIpAddress();
        System.out.println("getIpAddress: " + address);
        if (address != null)
            System.out.println("getBroadcast: " + IPManager.getInstance().getBroadcast(address));
    }
}
