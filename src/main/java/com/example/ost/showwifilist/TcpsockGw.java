/*
 * Bridges raw TCP traffic to uni-app JavaScript callbacks in two roles: a client link to a gateway
 * and a listening server for devices. SetTCPparam stores host and port and connects on a new
 * thread. A successful connect starts a reader thread, and tcp_send queues writes onto a
 * single-thread executor. SetTCPparam_server binds a server socket, reports its port, then accepts
 * devices in a loop with one reader per device. Every event ends in sendmsgtouniapp, which builds
 * a JSON object with a status and, for received data, a hex string, and routes it to the client or
 * the server callback.
 */
package com.example.ost.showwifilist;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpsockGw {
    public static final int TCP_C_SUCCESS  = 0; //客户端连接网关成功
    public static final int TCP_C_FAIL = 1; //客户端连接网关失败
    public static final int TCP_C_RECV = 2; //收到客户端收到网关的消息
    public static final int TCP_S_RECV = 3; //服务器收到认证设备消息
    public static final int TCP_S_CONN_OK = 4; //服务器接收到认证设备连接
    public static final int TCP_C_RECV_EXC = 10; //临时异常

    /**
     * Events with towitch 0 go to tcpcallback and towitch 1 to tcpservercallback; each must be set
     * before its side reports anything, since sendmsgtouniapp invokes it directly.
     */
    private UniJSCallback   tcpcallback;      //客户端回调
    private UniJSCallback   tcpservercallback;      //服务器端回调

    private Handler handler;

    /**
     * Target, socket and streams are static, so they are shared by all TcpsockGw instances and a
     * connect from any instance replaces them.
     */
    private static String strip;
    private static int nport;
    /**
     * Receive buffer for the gateway link, allocated on each connect and reused by every read;
     * each chunk is hex-encoded before the next read overwrites it.
     */
    private byte[] content;
    private static Socket  tcpsockgw=null;
    private static DataOutputStream dout;  //向网关发送数据
    private static DataInputStream din;
    private static int recvlen = 0;

    //===================网关认证使用====================
    private static ServerSocket mServerSocket=null;
    private static Socket client=null;
    private static String strip_server;
    private static int nport_server;
    private static DataOutputStream out;  //向认证设备发送数据
    private static DataInputStream in;
    private byte[] content_server;
    /**
     * Each side has its own queue, so gateway and device sends keep their order independently.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(); //向网关按调用顺序发送
    private final ExecutorService sender_server = Executors.newSingleThreadExecutor(); //向认证设备按调用顺序发送

    public class tcpstart_NEWTH implements Runnable {
        @Override
        public void run(){
            // Reports TCP_C_SUCCESS or TCP_C_FAIL to the client callback once the connect attempt
            // ends.
            if (linktcp_func()) {
                sendmsgtouniapp(null,0,TCP_C_SUCCESS,0);
            }else{
                sendmsgtouniapp(null,0,TCP_C_FAIL,0);
            }
        }
    }

    public void SetTCPparam(String strip, int nport, Handler handler, UniJSCallback tcpcallback) {
        TcpsockGw.strip  = strip;
        TcpsockGw.nport  = nport;
        this.handler     = handler;
        this.tcpcallback = tcpcallback;

        // The connect runs on its own thread because linktcp_func can block for up to 10 seconds.
        new Thread(new tcpstart_NEWTH()).start();
    }
    public void SetTCPcallback_c(UniJSCallback tcpcallback) {
        this.tcpcallback = tcpcallback;
    }
    public void SetTCPcallback_s(UniJSCallback tcpservercallback) {
        this.tcpservercallback = tcpservercallback;
    }

    public boolean linktcp_func() {
        boolean ret;
        // Closes any previous gateway socket first, so at most one client link exists.
        endsock();

        try {
            content = new byte[1024];

            System.out.println("===============" + strip + " ========" + nport);
            tcpsockgw = new Socket();
            InetSocketAddress tempAddr = new InetSocketAddress(strip, nport);
            tcpsockgw.connect(tempAddr, 10000);

            if(tcpsockgw.isConnected()) {
                tcpsockgw.setSoTimeout(12000);
                ret = true;

                dout = new DataOutputStream(tcpsockgw.getOutputStream()); //向网关发送数据
                din = new DataInputStream(tcpsockgw.getInputStream());
                // The reader starts only after din is assigned, because it reads from din.
                new Thread(new fac_recv_NEWTH()).start();
            }else{
                ret = false;
            }
        } catch (Exception e) {
            // Unknown host, refusal or the 10-second connect timeout all end here and give false.
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }
    public class fac_recv_NEWTH implements Runnable {
        @Override
        public void run() {
            // Polls available() and reads whatever is buffered, up to 1024 bytes per chunk; the
            // loop ends only when a call throws.
            try {
                while(true) {
                    if(din.available() > 0) {
                        // If 5 bytes are waiting, read returns 5 and only content[0..4] are
                        // encoded and sent as TCP_C_RECV.
                        recvlen = din.read(content);
                        sendmsgtouniapp(content,recvlen,TCP_C_RECV,0);
                    }
                }
            } catch (Exception e) {
                System.out.println(" fac_recv_NEWTH error ");
                e.printStackTrace();
            }
        }
    }

    public synchronized void tcp_send(byte[] dataval, int length) {
        // Only queues the write and returns at once; failures reach the client callback later as
        // TCP_C_FAIL. The task keeps the same array, so the caller must not change it afterwards.
        sender.execute(new tcp_send_NEWTH(dataval,length));
    }

    public class tcp_send_NEWTH implements Runnable {
        byte[] data;
        int length;

        public  tcp_send_NEWTH(byte[] val, int len){
            data=val;
            length=len;
        }

        public void run() {
            // Sends run one at a time on the sender thread, in the order they were called.
            synchronized(this){
                try {
                    dout.write(data,0,length);
                } catch (Exception e) {
                    // After a failed write, a new linktcp_func or SetTCPparam call is needed to
                    // reconnect.
                    sendmsgtouniapp(null,0,TCP_C_FAIL,0);

                    endsock();
                    System.out.println("tcp_send Error!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    e.printStackTrace();
                }
            }
        }
    }
    public void endsock() {
        try{
            // Can be called when no socket exists; din and dout are replaced only by the next
            // connect.
            if(tcpsockgw != null) {
                tcpsockgw.close();
            }

            tcpsockgw = null;
            System.out.println("-------------------endsock Tcp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void checktcplink(){
        try  {
            // Probes the link with one urgent byte; any failure, including no socket at all, is
            // reported as TCP_C_RECV_EXC and leaves the socket as it is.
            tcpsockgw.sendUrgentData(0xFF);
        } catch (Exception e) {
            sendmsgtouniapp(null,0,TCP_C_RECV_EXC,0);
            e.printStackTrace();
        }
    }

    //=====================网关认证使用========================
    public void SetTCPparam_server(int nport_server, Handler handler, UniJSCallback tcpservercallback) {
        // A port of 0 lets the system choose a free port, which CreateServer reports back.
        TcpsockGw.nport_server  = nport_server;
        this.handler            = handler;
        this.tcpservercallback  = tcpservercallback;

        // accept blocks, so the server loop needs its own thread.
        new Thread(new CreateServer()).start();
    }

    public class CreateServer  implements Runnable {
        @Override
        public void run() {
            try {
                // A bind failure, such as a port already in use, goes straight to the catch block.
                mServerSocket = new ServerSocket(nport_server);
                System.out.println("CreateServer start...");
                client=null;

                // report the bound port, low byte first
                int pval = mServerSocket.getLocalPort();
                byte[] retval=new byte[2];
                retval[0]=(byte) (pval&0xFF);
                // Port 8080 is 0x1F90, giving {0x90, 0x1F}, sent as hex "901f" with status
                // TCP_C_RECV to the server callback.
                retval[1]=(byte) ((pval>>8)&0xFF);
                sendmsgtouniapp(retval,2,TCP_C_RECV,1);

                while (true){
                    // Each accept overwrites client, out and in, so only the newest device can be
                    // written to; each reader thread keeps the stream of its own device.
                    client = mServerSocket.accept();
                    out = new DataOutputStream(client.getOutputStream());
                    in = new DataInputStream(client.getInputStream());
                    System.out.println("mServerSocket.accept()...");
                    // Server_recv_mk2 captures TcpsockGw.in when constructed, so it must be
                    // created after in is assigned.
                    new Thread(new Server_recv_mk2()).start();

                    // Sent once for every accepted device.
                    sendmsgtouniapp(null,0,TCP_S_CONN_OK,1);
                }
            } catch (Exception e) {
                // The accept loop ends only through an exception; everything is then closed and
                // TCP_C_FAIL goes to the server callback.
                CloseConn();
                sendmsgtouniapp(null,0,TCP_C_FAIL,1);
                System.out.println("CreateServer end...");
                e.printStackTrace();
            }
        }
    }
    //关闭所有链接的socket
    public void CloseConn(){
        try  {
            // Closing the server socket makes a blocked accept in CreateServer throw, which ends
            // that loop.
            mServerSocket.close();
            mServerSocket = null;
            client.close();
            client = null;
            out.close();
            out = null;
            in.close();
            in = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class Server_recv_mk2 implements Runnable {
        private  byte[] content_server = new byte[1024]; //缓存数量可以改大一些
        /**
         * Copied at construction, so later accepts that replace TcpsockGw.in do not redirect this
         * reader.
         */
        private final DataInputStream in = TcpsockGw.in; //本设备的输入流

        public void run() {
            try {
                while (true) {
                    if (in.available() > 0) {
                        int val = in.read(content_server);
                        sendmsgtouniapp(content_server,val,TCP_S_RECV,1);
                    }
                }
            }catch(Exception e){
                System.out.println("Server_recv error...");
                e.printStackTrace();
            }
        }
    }

    public void tcp_send_server(byte[] dataval,int len){
        // Writes go through the shared out stream, that is, to the most recently accepted device.
        sender_server.execute(new tcp_send_server_NEWTH(dataval,len));
    }

    public class tcp_send_server_NEWTH implements Runnable {
        byte[] data;
        int length;

        public tcp_send_server_NEWTH(byte[] val, int len){
            data = val;
            length = len;
        }

        public void run() {
            try{
                out.write(data, 0, length);
            }catch (Exception e){
                // A failed write reports TCP_C_FAIL to the server callback and shuts down the
                // server and its connection.
                sendmsgtouniapp(null,0,TCP_C_FAIL,1);
                CloseConn();

                System.out.println("tcp_send Error!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                e.printStackTrace();
            }
        }
    }

    //==========================================================
    public void sendmsgtouniapp(byte[]data,int len,int tcpstatus,int towitch) {
        JSONObject jsonobj = new JSONObject();
        String dataall="";

        jsonobj.put("status", String.valueOf(tcpstatus));
        // Only data statuses carry hexval and len; every other event holds just the status, as a
        // string.
        if ((tcpstatus==TCP_C_RECV)||(tcpstatus==TCP_S_RECV)){
            String hex="";
            for(int j=0;j<len;j++){
                // Masking with 0xFF maps the signed byte to 0 to 255, so byte -1 becomes "ff" and
                // byte 10 becomes "a", padded to "0a".
                hex=Integer.toHexString(data[j]&0xFF);
                if (hex.length()==1){
                    hex="0"+hex;
                }
                dataall=dataall+hex;
            }
            jsonobj.put("hexval", dataall);
            jsonobj.put("len", len);
        }

        // Any towitch value other than 0 or 1 sends nothing.
        if (towitch==0) {
            tcpcallback.invokeAndKeepAlive(jsonobj);
        } else if (towitch==1) {
            tcpservercallback.invokeAndKeepAlive(jsonobj);
        }
    }
}
