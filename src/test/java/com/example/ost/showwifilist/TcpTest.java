/*
 * Drives the module's TCP client and server calls through UniAppHost against real loopback sockets
 * and checks the reports that reach a Recorder. The client reports "0" on connect, "1" on a failed
 * connect or on stop, and "2" with hexval and len for received bytes. The server reports "2" with
 * its bound port, "4" for each accepted peer, "3" for received bytes and "1" on stop. Send calls
 * take "val" as a string holding a JSON array of two-digit hex bytes. A getcallback call sends
 * later reports to a new callback.
 */
package com.example.ost.showwifilist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpTest {
    private final UniAppHost host = new UniAppHost();
    private final Recorder rec = new Recorder();

    private Socket connectClient(ServerSocket gateway) throws Exception {
        // Connects to the ephemeral port that the local ServerSocket was given.
        host.call("Tcp_c_connect", JSON.parseObject("{\"ip\":\"127.0.0.1\",\"port\":" + gateway.getLocalPort() + "}"), rec);
        // accept blocks until the client's connection arrives, and only then is the "0" report
        // awaited.
        Socket peer = gateway.accept();
        assertEquals("0", rec.status());
        return peer;
    }

    @Test
    public void clientSendsReceivesMovesCallbackAndStops() throws Exception {
        try (ServerSocket gateway = new ServerSocket(0); Socket peer = connectClient(gateway)) {
            // val is the text ["0a","ff"], so the peer must read exactly the bytes 0x0a and 0xff.
            host.call("Tcp_c_send", JSON.parseObject("{\"val\":\"[\\\"0a\\\",\\\"ff\\\"]\"}"), null);
            assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, peer.getInputStream().readNBytes(2));
            byte[] burst = new byte[50];
            // Fifty one-byte sends must reach the peer as 0x00..0x31 in order, with nothing
            // dropped or merged out of order.
            for (int i = 0; i < burst.length; i++) {
                burst[i] = (byte) i;
                host.call("Tcp_c_send", JSON.parseObject("{\"val\":\"[\\\"" + String.format("%02x", i) + "\\\"]\"}"), null);
            }
            assertArrayEquals(burst, peer.getInputStream().readNBytes(burst.length));
            peer.getOutputStream().write(new byte[]{0x01, (byte) 0xa0});
            // The bytes 0x01 0xa0 come back as hexval "01a0" with len 2 under status "2".
            rec.nextData("2", "01a0");

            Recorder moved = new Recorder();
            host.call("Tcp_c_getcallback", new JSONObject(), moved);
            peer.getOutputStream().write(new byte[]{0x07});
            moved.nextData("2", "07");
            // The "1" report for the stop must go to moved only; rec.none below checks that the
            // old callback hears nothing.
            host.call("Tcp_c_stop", null, null);
            assertEquals("1", moved.status());
            // -1 means stop closed the client's socket.
            assertEquals(-1, peer.getInputStream().read());
            rec.none();
        }
    }

    @Test
    public void clientDestroyClosesWithoutReport() throws Exception {
        try (ServerSocket gateway = new ServerSocket(0); Socket peer = connectClient(gateway)) {
            // Unlike stop, destroy closes the socket without sending any report.
            host.call("Tcp_c_destroy", null, null);
            assertEquals(-1, peer.getInputStream().read());
            rec.none();
        }
    }

    @Test
    public void clientToPortWithNoListenerFails() throws Exception {
        int port;
        // Binding port 0 and closing it again leaves a port that no one listens on, so the connect
        // below is refused and gives "1".
        try (ServerSocket gone = new ServerSocket(0)) {
            port = gone.getLocalPort();
        }
        host.call("Tcp_c_connect", JSON.parseObject("{\"ip\":\"127.0.0.1\",\"port\":" + port + "}"), rec);
        assertEquals("1", rec.status());
    }

    /** Starts the server on a free port; gives the port it reports, low byte first. */
    private int serve() throws Exception {
        // Port "0" lets the server bind any free port, which it then reports.
        host.call("Tcp_s_connect", JSON.parseObject("{\"port\":\"0\"}"), rec);
        JSONObject bound = rec.next();
        assertEquals("2", bound.getString("status"));
        // The port comes as two bytes, low byte first: port 8080 (0x1f90) is reported as "901f",
        // and "1f" + "90" parses back to 8080.
        return Integer.parseInt(bound.getString("hexval").substring(2, 4) + bound.getString("hexval").substring(0, 2), 16);
    }

    @Test
    public void serverReportsPortTakesPeerAndStops() throws Exception {
        int port = serve();
        try (Socket peer = new Socket("127.0.0.1", port)) {
            assertEquals("4", rec.status());
            peer.getOutputStream().write(new byte[]{0x55, 0x66});
            rec.nextData("3", "5566");
            host.call("Tcp_s_send", JSON.parseObject("{\"val\":\"[\\\"aa\\\"]\"}"), null);
            InputStream in = peer.getInputStream();
            assertEquals(0xaa, in.read());

            Recorder moved = new Recorder();
            host.call("Tcp_s_getcallback", new JSONObject(), moved);
            peer.getOutputStream().write(new byte[]{0x09});
            moved.nextData("3", "09");
            host.call("Tcp_s_stop", null, null);
            assertEquals("1", moved.status());
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void serverStillReadsTheFirstDeviceAfterASecondConnects() throws Exception {
        int port = serve();
        // Each of the two peers must produce its own "4", and after the second connects, data from
        // the first must still arrive as "3".
        try (Socket first = new Socket("127.0.0.1", port); Socket second = new Socket("127.0.0.1", port)) {
            assertEquals("4", rec.status());
            assertEquals("4", rec.status());
            first.getOutputStream().write(0x77);
            rec.nextData("3", "77");
            second.getOutputStream().write(0x88);
            rec.nextData("3", "88");
        }
        // Stops the server after both peers have closed.
        host.call("Tcp_s_stop", null, null);
    }
}
