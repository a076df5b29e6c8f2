package com.example.ost.showwifilist;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP bridge to a uni-app page: one socket on no fixed port that sends and hears the replies, and
 * one bound to a given port that listens, each reporting through its own callback.
 */
public class UDPSock {
    public static final int UDP_SUCCESS = 0; //socket打开成功
    public static final int UDP_FAIL = 1; //打开或发送失败
    public static final int UDP_RECV = 2; //收到数据

    private UniJSCallback udpcallback;      //不绑定端口回调
    private UniJSCallback udpcallback_mk2;  //绑定端口回调

    private DatagramSocket udpsock_noport = null;
    private DatagramSocket udpsock_port = null;

    /**
     * The callback is set first, so both the close status and the open status go to the new one.
     * Any old socket is closed, which ends its receive thread.
     */
    public void Create_UDP_noport(Handler handler, UniJSCallback udpcallback) {
        this.udpcallback = udpcallback;
        endudp_noport();
        udpsock_noport = opensock(0, 2);
    }

    public void Create_UDP_port(int port, Handler handler, UniJSCallback udpcallback_mk2) {
        this.udpcallback_mk2 = udpcallback_mk2;
        endudp_port();
        // The old socket is closed first, so the same port can be bound again.
        udpsock_port = opensock(port, 3);
    }

    public void SetUDPnoportcallback(UniJSCallback udpcallback) {
        this.udpcallback = udpcallback;
    }

    public void SetUDPportcallback(UniJSCallback udpcallback_mk2) {
        this.udpcallback_mk2 = udpcallback_mk2;
    }

    /**
     * Port 0 lets the system choose one. Status 0 or 1 goes to the towitch callback; on success a
     * thread reports every datagram until the socket closes.
     */
    private DatagramSocket opensock(int port, int towitch) {
        try {
            DatagramSocket sock = new DatagramSocket(port);
            // Lets send reach broadcast addresses.
            sock.setBroadcast(true);
            // The receive thread starts before the success status is reported.
            new Thread(new udp_recv_NEWTH(sock, towitch)).start();
            sendmsgtouniapp(null, 0, UDP_SUCCESS, towitch);
            return sock;
        } catch (Exception e) {
            sendmsgtouniapp(null, 0, UDP_FAIL, towitch);
            e.printStackTrace();
            return null;
        }
    }

    public class udp_recv_NEWTH implements Runnable {
        private final DatagramSocket sock;
        private final int towitch;
        /**
         * A single 1024-byte buffer is reused for every datagram. Longer datagrams are cut to 1024
         * bytes, and each one is encoded before the next receive.
         */
        private byte[] content = new byte[1024];

        public udp_recv_NEWTH(DatagramSocket sock, int towitch) {
            this.sock = sock;
            this.towitch = towitch;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(content, content.length);
                    sock.receive(packet);
                    // A datagram that arrives while the socket is being closed is not reported.
                    if (!sock.isClosed()) {
                        sendmsgtouniapp(content, packet.getLength(), UDP_RECV, towitch);
                    }
                }
            } catch (Exception e) {
                // The socket was closed by endudp_noport or endudp_port.
                System.out.println("udp_recv end " + towitch);
            }
        }
    }

    /**
     * Sends the first len bytes from the unbound socket, so replies reach its callback. A failure
     * reports status 1 there.
     */
    public void UDP_send(String ip, byte[] buf, int len, int port) {
        // Sends off the caller's thread. If the unbound socket is not open, the send fails and
        // status 1 goes to the unbound callback.
        new Thread(() -> {
            try {
                udpsock_noport.send(new DatagramPacket(buf, len, InetAddress.getByName(ip), port));
            } catch (Exception e) {
                sendmsgtouniapp(null, 0, UDP_FAIL, 2);
                System.out.println("udp_send Error!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                e.printStackTrace();
            }
        }).start();
    }

    public void endudp_noport() {
        if (udpsock_noport != null) {
            udpsock_noport.close();
        }
        // Set to null, so a later end does nothing and a later send reports a failure.
        udpsock_noport = null;
    }

    public void endudp_port() {
        if (udpsock_port != null) {
            udpsock_port.close();
        }
        udpsock_port = null;
    }

    public void sendmsgtouniapp(byte[] data, int len, int udpstatus, int towitch) {
        JSONObject jsonobj = new JSONObject();
        // The status is sent as a string: "0", "1" or "2".
        jsonobj.put("status", String.valueOf(udpstatus));
        // Each received byte becomes two lowercase hex digits, so bytes 0x01, 0xA2 give "01a2".
        if (udpstatus == UDP_RECV) {
            StringBuilder dataall = new StringBuilder();
            for (int j = 0; j < len; j++) {
                dataall.append(String.format("%02x", data[j] & 0xFF));
            }
            jsonobj.put("hexval", dataall.toString());
            jsonobj.put("len", len);
        }

        // 2 means the unbound socket's callback and 3 the bound one's; any other value reports
        // nothing. Keep-alive leaves the callback usable for later messages.
        if (towitch == 2) {
            udpcallback.invokeAndKeepAlive(jsonobj);
        } else if (towitch == 3) {
            udpcallback_mk2.invokeAndKeepAlive(jsonobj);
        }
    }
}
