package com.zenmeren.arkadia;

import com.taldelor.jni.Native;
import server.VoiceServer;
import com.taldelor.service.PacketWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Another player's app in the voice room, for the tests and the start: it joins a room on the voice stand-in, keeps
 * what the server tells it and the voice it hears, talks and moderates.
 */
public class OtherPlayer {
    /**
     * Keyed by user id; every static method looks the player up here, so an id that never joined
     * makes them throw NullPointerException.
     */
    private static final Map<String, OtherPlayer> players = new HashMap<String, OtherPlayer>();

    private final Socket socket;
    private final DataOutputStream out;
    private final DatagramSocket udp = new DatagramSocket();
    /** the server's messages, as "type json" */
    private final List<String> messages = new ArrayList<String>();
    private int heard;

    private OtherPlayer(String userId, int roomId, String password) throws Exception {
        VoiceServer server = VoiceServer.get();
        Integer channel = server.openRoom(roomId);
        socket = SSLSocketFactory.getDefault().createSocket(InetAddress.getLoopbackAddress(), server.tcpPort());
        out = new DataOutputStream(socket.getOutputStream());
        udp.connect(InetAddress.getLoopbackAddress(), server.udpPort());
        // Join request, type 2: the password goes in as a JSON object written out as a string, not
        // as a nested object.
        send(2, new JSONObject().put("username", userId).put("channel_id", channel)
                .put("password", new JSONObject().put("voichannel_pwd", password).toString()));
        thread(new Runnable() {
            public void run() {
                read();
            }
        });
        thread(new Runnable() {
            public void run() {
                listen();
            }
        });
    }

    /** Joins the room (its first member is its president) and returns once the server took it in. */
    public static void join(String userId, int roomId, String password) throws Exception {
        OtherPlayer player = new OtherPlayer(userId, roomId, password);
        players.put(userId, player);
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for a message of type 101; after 5 s it returns without error, so
        // callers have to check the messages themselves.
        while (System.currentTimeMillis() < end && !player.messages().toString().contains("101 ")) {
            Thread.sleep(10);
        }
    }

    public static void leave(String userId) throws Exception {
        // Closing the socket makes the reader's next read throw, which ends its loop; the UDP
        // listener keeps running.
        players.remove(userId).socket.close();
    }

    public static void leaveAll() throws Exception {
        // Copied first, since leave removes from the map while it is walked.
        for (String userId : new ArrayList<String>(players.keySet())) {
            leave(userId);
        }
    }

    /** Speaks for the given time, 40 ms a packet, the last one marked as the end of the burst. */
    public static void talk(String userId, int millis) throws Exception {
        OtherPlayer player = players.get(userId);
        long encoder = Native.ailiaoEncoderCreate(8000, 1, 2048);
        Native.ailiaoEncoderCtl(encoder, 4006, 0);
        Native.ailiaoEncoderCtl(encoder, 4002, 16000);
        short[] pcm = new short[320];
        byte[] payload = new byte[80];
        // seq counts 10 ms steps and advances 4 per 40 ms packet of 320 samples; for 100 ms it
        // sends seq 0, 4 and 8.
        for (int seq = 0; seq * 10 < millis; seq += 4) {
            for (int i = 0; i < 320; i++) {
                // Sample index seq * 80 (8 samples a ms) keeps the wave continuous from one packet
                // to the next.
                pcm[i] = Microphone.speech(seq * 80 + i);
            }
            Native.ailiaoEncode(encoder, pcm, 320, payload, payload.length);
            byte[] packet = new byte[128];
            PacketWriter pds = new PacketWriter(packet);
            // Packet type 4 sits in the top three bits of the first byte.
            packet[0] = (byte) (4 << 5);
            pds.rewind();
            pds.skipHeader();
            pds.writeLong(seq);
            // The low bits carry the payload length (80); 0x2000 marks the last packet, the one
            // after which another 40 ms would reach millis.
            pds.writeLong(payload.length | ((seq + 4) * 10 >= millis ? 0x2000 : 0));
            pds.append(payload);
            // No address here: the socket is connected to the server's UDP port.
            player.udp.send(new DatagramPacket(packet, pds.size()));
            Thread.sleep(40);
        }
        Native.ailiaoEncoderDestroy(encoder);
    }

    public static void kick(String userId, String name) throws Exception {
        players.get(userId).send(8, new JSONObject().put("name", name));
    }

    public static void setTalkMode(String userId, int mode) throws Exception {
        players.get(userId).send(101, new JSONObject().put("mode", mode));
    }

    /** The bytes of voice the player heard. */
    public static int heard(String userId) {
        OtherPlayer player = players.get(userId);
        // The same lock the listener takes to add to heard.
        synchronized (player) {
            return player.heard;
        }
    }

    public static List<String> messages(String userId) {
        return players.get(userId).messages();
    }

    private synchronized List<String> messages() {
        return new ArrayList<String>(messages);
    }

    /**
     * Frame: 2-byte type, 4-byte length, then the UTF-8 JSON; synchronized so two senders never
     * interleave frames.
     */
    private synchronized void send(int type, JSONObject message) throws Exception {
        byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int type = in.readUnsignedShort();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JSONObject m = new JSONObject(new String(body, StandardCharsets.UTF_8));
                // Type 5 carries the session; it is answered with a UDP ping, type 1 in the top
                // three bits, holding that session.
                if (type == 5) {
                    byte[] ping = new byte[8];
                    PacketWriter pds = new PacketWriter(ping);
                    ping[0] = 1 << 5;
                    pds.rewind();
                    pds.skipHeader();
                    pds.writeLong(m.getInt("session"));
                    udp.send(new DatagramPacket(ping, pds.size()));
                }
                synchronized (this) {
                    messages.add(type + " " + m);
                }
            }
        } catch (Exception e) {
            // left
        }
    }

    private void listen() {
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                // Counts whole datagrams as received, header bytes included.
                udp.receive(packet);
                synchronized (this) {
                    heard += packet.getLength();
                }
            }
        } catch (Exception e) {
            // left
        }
    }

    private static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "other-player");
        // Daemon threads, so the blocked reads never keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }
}
