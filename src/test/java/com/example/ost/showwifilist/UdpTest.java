/*
 * Exercises the module's two UDP sockets, one on a system-chosen port ("noport") and one on a
 * given port, against a loopback DatagramSocket. Creation reports "0", each received datagram
 * reports "2" with hexval and len, and ending or a failed bind reports "1". UDP_send takes "val"
 * as a JSON array of hex-byte strings, with the target ip and port as strings. A getcallback call
 * sends later reports to a new callback.
 */
package com.example.ost.showwifilist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UdpTest {
    private final UniAppHost host = new UniAppHost();
    private final Recorder rec = new Recorder();

    @Test
    public void unboundSocketSendsHearsRepliesAndEnds() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // With a 5 s timeout, a datagram that never comes fails the test instead of hanging
            // it.
            peer.setSoTimeout(5000);
            host.call("Create_UDP_noport", new JSONObject(), rec);
            assertEquals("0", rec.status());
            host.call("UDP_send", JSON.parseObject("{\"val\":\"[\\\"01\\\",\\\"a2\\\"]\",\"ip\":\"127.0.0.1\",\"port\":\""
                    + peer.getLocalPort() + "\"}"), null);
            DatagramPacket got = new DatagramPacket(new byte[64], 64);
            peer.receive(got);
            assertArrayEquals(new byte[]{0x01, (byte) 0xa2}, Arrays.copyOf(got.getData(), got.getLength()));
            // Replies to the source address of the received datagram, which is the module's
            // unbound socket.
            peer.send(new DatagramPacket(new byte[]{0x0b, 0x0c}, 2, got.getSocketAddress()));
            rec.nextData("2", "0b0c");

            Recorder moved = new Recorder();
            host.call("UDP_noportgetcallback", new JSONObject(), moved);
            peer.send(new DatagramPacket(new byte[]{0x0d}, 1, got.getSocketAddress()));
            moved.nextData("2", "0d");
            // The "1" report for ending goes to moved, and rec.none then checks that the first
            // callback hears nothing more.
            host.call("UDP_end_noport", null, null);
            assertEquals("1", moved.status());
            rec.none();
        }
    }

    @Test
    public void boundSocketReceivesMovesCallbackAndEnds() throws Exception {
        int port;
        // Takes a free port and releases it, so that Create_UDP_port can bind it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        host.call("Create_UDP_port", JSON.parseObject("{\"port\":\"" + port + "\"}"), rec);
        assertEquals("0", rec.status());
        try (DatagramSocket peer = new DatagramSocket()) {
            InetSocketAddress to = new InetSocketAddress("127.0.0.1", port);
            // Three bytes come back as hexval "c0ffee" with len 3.
            peer.send(new DatagramPacket(new byte[]{(byte) 0xc0, (byte) 0xff, (byte) 0xee}, 3, to));
            rec.nextData("2", "c0ffee");

            Recorder moved = new Recorder();
            host.call("UDP_portgetcallback", new JSONObject(), moved);
            peer.send(new DatagramPacket(new byte[]{0x01}, 1, to));
            moved.nextData("2", "01");
            host.call("UDP_end_port", null, null);
            // This datagram is sent after the end, and moved.none checks that it brings no "2"
            // report.
            peer.send(new DatagramPacket(new byte[]{0x02}, 1, to));
            assertEquals("1", moved.status());
            moved.none();
        }
    }

    @Test
    public void portInUseFails() throws Exception {
        try (DatagramSocket taken = new DatagramSocket(0)) {
            // The port is still held by taken, so creating the socket fails with "1".
            host.call("Create_UDP_port", JSON.parseObject("{\"port\":\"" + taken.getLocalPort() + "\"}"), rec);
            assertEquals("1", rec.status());
        }
    }
}
