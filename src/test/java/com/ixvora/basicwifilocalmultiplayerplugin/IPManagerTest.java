/*
 * Checks IPManager's three address lookups without the real network: each test stubs
 * NetworkInterface's static methods through one MockedStatic, opened before and closed after every
 * test. iface builds an interface with a display name and addresses, enumerate makes the static
 * enumeration return those interfaces, and holding maps one address to an interface listing given
 * broadcast addresses. The tests assert what GetServerIP, getIpAddress and getBroadcast return,
 * including the text "null" or a null reference on no match or SocketException.
 */
package com.ixvora.basicwifilocalmultiplayerplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** IPManager on interfaces that each test makes itself, with documentation-range addresses. */
@RunWith(RobolectricTestRunner.class)
public class IPManagerTest {

    /**
     * Shared by all helpers and tests; its static stubs hold only on the thread that created it,
     * until it is closed.
     */
    private MockedStatic<NetworkInterface> networkInterfaces;

    @Before
    public void mockInterfaces() {
        networkInterfaces = mockStatic(NetworkInterface.class);
    }

    @After
    public void closeMock() {
        // Closing is required, since opening a second static mock of NetworkInterface on the same
        // thread while this one is open would fail in the next test's setup.
        networkInterfaces.close();
    }

    private static InetAddress ip(String literal) throws Exception {
        // An IP literal is parsed without a name lookup, so no network is needed.
        return InetAddress.getByName(literal);
    }

    private static NetworkInterface iface(String displayName, InetAddress... addresses) {
        NetworkInterface networkInterface = mock(NetworkInterface.class);
        when(networkInterface.getDisplayName()).thenReturn(displayName);
        // thenAnswer builds a fresh Enumeration on every call; one returned Enumeration would be
        // spent after its first pass, so a second lookup would see no addresses.
        when(networkInterface.getInetAddresses())
                .thenAnswer(call -> Collections.enumeration(Arrays.asList(addresses)));
        return networkInterface;
    }

    private void enumerate(NetworkInterface... interfaces) {
        // Stubbing again replaces the earlier answer, which lets a test re-stub the enumeration in
        // a loop.
        networkInterfaces.when(NetworkInterface::getNetworkInterfaces)
                .thenAnswer(call -> Collections.enumeration(Arrays.asList(interfaces)));
    }

    /** An interface holding {@code address}, listing one InterfaceAddress per broadcast given. */
    private void holding(InetAddress address, InetAddress... broadcasts) {
        List<InterfaceAddress> list = new ArrayList<>();
        for (InetAddress broadcast : broadcasts) {
            InterfaceAddress interfaceAddress = mock(InterfaceAddress.class);
            when(interfaceAddress.getBroadcast()).thenReturn(broadcast);
            list.add(interfaceAddress);
        }
        NetworkInterface networkInterface = mock(NetworkInterface.class);
        when(networkInterface.getInterfaceAddresses()).thenReturn(list);
        // Only this exact address, matched by InetAddress.equals, is stubbed; any other address
        // gets the static mock's default null.
        networkInterfaces.when(() -> NetworkInterface.getByInetAddress(address)).thenReturn(networkInterface);
    }

    // GetServerIP: the address to host on.

    @Test
    public void getServerIpGivesTheIpv4AddressPastLoopbackAndIpv6() throws Exception {
        enumerate(iface("lo", ip("127.0.0.1")), iface("wlan0", ip("2001:db8::1"), ip("192.0.2.1")));

        assertEquals("192.0.2.1", IPManager.GetServerIP());
    }

    @Test
    public void getServerIpTakesTheFirstIpv4AddressInInterfaceOrder() throws Exception {
        enumerate(iface("rmnet0", ip("2001:db8::2")), iface("eth0", ip("198.51.100.7")),
                iface("wlan0", ip("203.0.113.9")));

        // rmnet0 holds only IPv6, so the first IPv4 in order is eth0's, not wlan0's.
        assertEquals("198.51.100.7", IPManager.GetServerIP());
    }

    @Test
    public void getServerIpGivesTheTextNullWithoutIpv4OrWhenEnumerationFails() throws Exception {
        enumerate(iface("lo", ip("127.0.0.1")), iface("wlan0", ip("2001:db8::3")));
        assertEquals("null", IPManager.GetServerIP());

        // This newer stub overrides the enumerate answer above.
        networkInterfaces.when(NetworkInterface::getNetworkInterfaces).thenThrow(new SocketException("down"));
        assertEquals("null", IPManager.GetServerIP());
    }

    // getIpAddress: the Wi-Fi, Ethernet or hotspot address.

    @Test
    public void getIpAddressGivesTheWlanAddressAmongOthers() throws Exception {
        enumerate(iface("lo", ip("127.0.0.1")), iface("rmnet0", ip("198.51.100.1")),
                iface("wlan0", ip("192.0.2.20")));

        assertEquals(ip("192.0.2.20"), IPManager.getInstance().getIpAddress());
    }

    @Test
    public void getIpAddressCountsEachOfWlan0Eth0AndAp0() throws Exception {
        for (String name : new String[] {"wlan0", "eth0", "ap0"}) {
            enumerate(iface(name, ip("203.0.113.4")));
            assertEquals(name, ip("203.0.113.4"), IPManager.getInstance().getIpAddress());
        }
    }

    @Test
    public void getIpAddressKeepsTheLastMatchingNonLoopbackAddress() throws Exception {
        enumerate(iface("eth0", ip("192.0.2.30")), iface("ap0", ip("2001:db8::30"), ip("127.0.0.1")),
                iface("rmnet0", ip("198.51.100.30")));

        assertEquals(ip("2001:db8::30"), IPManager.getInstance().getIpAddress());
    }

    @Test
    public void getIpAddressIsNullWhenNothingMatchesOrEnumerationFails() throws Exception {
        // rmnet0 is not among wlan0, eth0 and ap0, and lo holds only loopback.
        enumerate(iface("lo", ip("127.0.0.1")), iface("rmnet0", ip("198.51.100.40")));
        assertNull(IPManager.getInstance().getIpAddress());

        networkInterfaces.when(NetworkInterface::getNetworkInterfaces).thenThrow(new SocketException("down"));
        assertNull(IPManager.getInstance().getIpAddress());
    }

    // getBroadcast: the broadcast address of the interface holding an address.

    @Test
    public void getBroadcastGivesTheBroadcastOfTheInterfaceHoldingTheAddress() throws Exception {
        holding(ip("192.0.2.50"), ip("192.0.2.255"));

        assertEquals("192.0.2.255", IPManager.getInstance().getBroadcast(ip("192.0.2.50")));
    }

    @Test
    public void getBroadcastTakesTheLastNonNullBroadcast() throws Exception {
        holding(ip("192.0.2.60"), ip("192.0.2.255"), ip("198.51.100.255"), null);

        assertEquals("198.51.100.255", IPManager.getInstance().getBroadcast(ip("192.0.2.60")));
    }

    @Test
    public void getBroadcastGivesTheTextNullWithoutBroadcastOrInterfaceOrOnSocketException() throws Exception {
        // The cast passes one null element rather than a null array, so the interface lists one
        // InterfaceAddress with no broadcast.
        holding(ip("2001:db8::70"), (InetAddress) null);
        assertEquals("null", IPManager.getInstance().getBroadcast(ip("2001:db8::70")));

        // No interface holds 192.0.2.80: getByInetAddress gives null.
        assertEquals("null", IPManager.getInstance().getBroadcast(ip("192.0.2.80")));

        // Mockito matches the freshly parsed address by equals, so this stub applies to the
        // address passed below.
        networkInterfaces.when(() -> NetworkInterface.getByInetAddress(ip("192.0.2.70")))
                .thenThrow(new SocketException("down"));
        assertEquals("null", IPManager.getInstance().getBroadcast(ip("192.0.2.70")));
    }
}
