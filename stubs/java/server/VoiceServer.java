/*
 * Stand-in for the voice SDK's voice server (a Mumble-type server with rooms), on loopback.
 * TCP control messages over TLS (the build's certificate for 127.0.0.1, which the tests and the start trust), framed
 * as Mumble's (2-byte type, 4-byte length) with a JSON body; UDP voice in Mumble's packet format. Rooms get a channel
 * when a token is made for them and lose it when their last member leaves; login by user id and the JSON password;
 * a room's first member is its president and sets its password; talk mode, moderation with permission checks, and
 * each voice datagram relayed to the room's other members with the talker's session.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceServer {
    static final int AUTHENTICATE = 2, REJECT = 4, SERVER_SYNC = 5, CHANNEL_REMOVE = 6, USER_REMOVE = 8, USER_STATE = 9,
            PERMISSION_DENIED = 12, MEMBER_TYPES = 100, TALK_MODE = 101;
    /** reject reasons and denials, as the SDK numbers them */
    static final int INVALID_USERNAME = 2, WRONG_USER_PASSWORD = 3, USERNAME_IN_USE = 5, INVALID_CHANNEL = 8;
    static final int DENIED_PERMISSION = 2, CHANNEL_FULL = 10, CHANNEL_TOKEN_WRONG = 12;
    static final int COMMON = 0, ADMINISTRATOR = 1, PRESIDENT = 2;
    static final int ROOT = 1;
    /** members a room holds */
    public static final int ROOM_SIZE = 5;

    private static VoiceServer instance;

    private ServerSocket tcp;
    private DatagramSocket udp;
    private final Map<Integer, Room> rooms = new HashMap<Integer, Room>();
    private final Map<Integer, Room> channels = new HashMap<Integer, Room>();
    private final List<Member> members = new ArrayList<Member>();
    private int nextSession = 1;
    private int nextChannel = 2;

    class Room {
        final int id;
        int channel;
        String password;
        boolean removed;
        int talkMode;
        final Map<String, Integer> types = new LinkedHashMap<String, Integer>();
        final List<Member> members = new ArrayList<Member>();

        Room(int id) {
            this.id = id;
        }
    }

    class Member {
        final Socket socket;
        final DataOutputStream out;
        int session;
        String name;
        Room room;
        boolean mute, deaf, selfMute, selfDeaf;
        SocketAddress voice;

        Member(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        int type() {
            Integer type = room == null ? null : room.types.get(name);
            return type == null ? COMMON : type;
        }

        void send(int type, JSONObject message) {
            try {
                byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
                synchronized (out) {
                    out.writeShort(type);
                    out.writeInt(body.length);
                    out.write(body);
                    out.flush();
                }
            } catch (IOException e) {
                try {
                    socket.close(); // its reader closes the member
                } catch (IOException closed) {
                    // closed anyway
                }
            }
        }

        JSONObject state(String actor) {
            return json("session", session, "name", name, "channel_id", room == null ? ROOT : room.channel, "mute", mute,
                    "deaf", deaf, "self_mute", selfMute, "self_deaf", selfDeaf, "actor", actor);
        }
    }

    public static synchronized VoiceServer get() throws IOException {
        if (instance == null) {
            instance = new VoiceServer();
            instance.start();
        }
        return instance;
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    /** Listens on loopback ports of its own choosing (the tokens name them). */
    public synchronized void start() throws IOException {
        try {
            tcp = LoopbackServer.loopbackTls().getSSLContext().getServerSocketFactory()
                    .createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new IOException(e);
        }
        udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final ServerSocket listening = tcp;
        final DatagramSocket voice = udp;
        thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = listening.accept();
                        thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        });
        thread(new Runnable() {
            public void run() {
                relay(voice);
            }
        });
    }

    /** Goes away: stops listening and drops every connection; its rooms lose their channels. */
    public synchronized void stop() throws IOException {
        tcp.close();
        udp.close();
        for (Member member : new ArrayList<Member>(members)) {
            member.socket.close();
        }
        for (Room room : rooms.values()) {
            room.channel = 0;
            room.members.clear();
        }
        channels.clear();
    }

    private static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "voice-server");
        thread.setDaemon(true);
        thread.start();
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The room's channel, opened when it has none; null when the room was removed. */
    public synchronized Integer openRoom(int roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        if (room.removed) {
            return null;
        }
        if (room.channel == 0) {
            room.channel = nextChannel++;
            channels.put(room.channel, room);
        }
        return room.channel;
    }

    /** Every positive room id names a room until the operator removes it. */
    public synchronized boolean hasRoom(int roomId) {
        return roomId > 0 && (!rooms.containsKey(roomId) || !rooms.get(roomId).removed);
    }

    /** The operator removes a room: its members are told and put out; no token is made for it any more. */
    public synchronized void removeRoom(int roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        room.removed = true;
        if (room.channel != 0) {
            for (Member member : room.members) {
                member.send(CHANNEL_REMOVE, json("channel_id", room.channel));
            }
            for (Member member : new ArrayList<Member>(room.members)) {
                leave(member);
                member.send(USER_STATE, member.state(null));
            }
        }
    }

    private void serve(Socket socket) {
        Member member = null;
        try {
            member = new Member(socket);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int type = in.readUnsignedShort();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JSONObject m = new JSONObject(new String(body, StandardCharsets.UTF_8));
                synchronized (this) {
                    if (type == AUTHENTICATE) {
                        if (!login(member, m)) {
                            break;
                        }
                    } else if (member.session != 0) {
                        request(member, type, m);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // the client went away
        }
        if (member != null) {
            close(member);
        }
    }

    private synchronized void close(Member member) {
        try {
            member.socket.close();
        } catch (IOException e) {
            // closed anyway
        }
        if (members.remove(member) && member.room != null) {
            for (Member other : member.room.members) {
                if (other != member) {
                    other.send(USER_REMOVE, json("session", member.session));
                }
            }
            leave(member);
        }
    }

    private boolean login(Member member, JSONObject m) {
        String name = m.optString("username");
        int reject = 0;
        JSONObject password = null;
        try {
            password = new JSONObject(m.optString("password"));
        } catch (JSONException e) {
            reject = WRONG_USER_PASSWORD;
        }
        Room room = channels.get(m.optInt("channel_id"));
        if (name.isEmpty()) {
            reject = INVALID_USERNAME;
        } else if (named(name) != null) {
            reject = USERNAME_IN_USE;
        } else if (room == null) {
            reject = INVALID_CHANNEL;
        }
        if (reject != 0) {
            member.send(REJECT, json("type", reject));
            return false;
        }
        member.session = nextSession++;
        member.name = name;
        members.add(member);
        // ServerSync goes out here before any UserState, and no ChannelState is ever sent; a
        // Mumble server sends the channel and user states first and ServerSync last.
        member.send(SERVER_SYNC, json("session", member.session));
        enter(member, room, password.optString("voichannel_pwd"));
        return true;
    }

    private Member named(String name) {
        for (Member member : members) {
            if (member.name.equals(name)) {
                return member;
            }
        }
        return null;
    }

    private void enter(Member member, Room room, String password) {
        if (room.members.size() >= ROOM_SIZE) {
            member.send(PERMISSION_DENIED, json("type", CHANNEL_FULL));
            return;
        }
        if (room.members.isEmpty()) {
            room.password = password;
            room.talkMode = 0;
            room.types.put(member.name, PRESIDENT);
        } else if (!room.password.equals(password)) {
            member.send(PERMISSION_DENIED, json("type", CHANNEL_TOKEN_WRONG));
            return;
        } else {
            room.types.put(member.name, COMMON);
        }
        if (member.room != null) {
            leave(member);
        }
        member.room = room;
        room.members.add(member);
        member.send(USER_STATE, member.state(null));
        for (Member other : room.members) {
            if (other != member) {
                member.send(USER_STATE, other.state(null));
                other.send(USER_STATE, member.state(null));
            }
        }
        sendTypes(room);
        member.send(TALK_MODE, json("mode", room.talkMode));
    }

    /** Out of the room, to the root channel; the others see the member go; an empty room closes its channel. */
    private void leave(Member member) {
        Room room = member.room;
        room.members.remove(member);
        room.types.remove(member.name);
        member.room = null;
        if (room.members.isEmpty()) {
            channels.remove(room.channel);
            room.channel = 0;
        } else {
            if (members.contains(member)) {
                for (Member other : room.members) {
                    other.send(USER_STATE, member.state(null));
                }
            }
            sendTypes(room);
        }
    }

    private void sendTypes(Room room) {
        JSONObject types = new JSONObject(room.types);
        for (Member other : room.members) {
            other.send(MEMBER_TYPES, json("types", types));
        }
    }

    private void request(Member member, int type, JSONObject m) {
        Room room = member.room;
        Member target = m.has("name") ? named(m.optString("name")) : member;
        if (type == USER_STATE && !m.has("name")) {
            if (m.has("channel_id")) {
                int to = m.optInt("channel_id");
                if (to == ROOT && room != null) {
                    leave(member);
                    member.send(USER_STATE, member.state(null));
                } else if (channels.containsKey(to) && channels.get(to) != room) {
                    enter(member, channels.get(to), m.optString("password"));
                }
                return;
            }
            member.selfMute = m.optBoolean("self_mute", member.selfMute);
            member.selfDeaf = m.optBoolean("self_deaf", member.selfDeaf);
            for (Member other : room == null ? Collections.singletonList(member) : room.members) {
                other.send(USER_STATE, member.state(null));
            }
            return;
        }
        boolean allowed = room != null && (type == TALK_MODE ? member.type() >= ADMINISTRATOR
                : target != null && target.room == room && member.type() > target.type()
                        && (type != MEMBER_TYPES || m.optInt("type") < PRESIDENT));
        if (!allowed) {
            member.send(PERMISSION_DENIED, json("type", DENIED_PERMISSION));
        } else if (type == USER_REMOVE) {
            for (Member other : room.members) {
                other.send(USER_REMOVE, json("session", target.session, "actor", member.name, "kicked", true));
            }
            leave(target);
        } else if (type == USER_STATE) {
            target.mute = m.optBoolean("mute", target.mute);
            target.deaf = m.optBoolean("deaf", target.deaf);
            for (Member other : room.members) {
                other.send(USER_STATE, target.state(member.name));
            }
        } else if (type == MEMBER_TYPES) {
            room.types.put(target.name, m.optInt("type"));
            sendTypes(room);
        } else if (type == TALK_MODE) {
            room.talkMode = m.optInt("mode");
            for (Member other : room.members) {
                other.send(TALK_MODE, json("mode", room.talkMode));
            }
        }
    }

    /** UDP: a ping names the session of its socket; voice goes to the talker's room, with the talker's session. */
    private void relay(DatagramSocket socket) {
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                socket.receive(packet);
                int kind = (buffer[0] >> 5) & 7;
                synchronized (this) {
                    // A ping here only names the session its socket belongs to and gets no reply;
                    // a Mumble server echoes UDP pings back to the client.
                    if (kind == 1) {
                        // The session is read as a one- or two-byte Mumble varint only. Sessions
                        // of 0x4000 and up, which Mumble writes in longer forms, are not decoded
                        // here.
                        int session = buffer[1] & 0xFF;
                        session = session < 0x80 ? session : (session & 0x3F) << 8 | buffer[2] & 0xFF;
                        for (Member member : members) {
                            if (member.session == session) {
                                member.voice = packet.getSocketAddress();
                            }
                        }
                        continue;
                    }
                    Member talker = null;
                    for (Member member : members) {
                        if (packet.getSocketAddress().equals(member.voice)) {
                            talker = member;
                        }
                    }
                    Room room = talker == null ? null : talker.room;
                    if (room == null || talker.mute || talker.selfMute || room.talkMode == 1 && talker.type() == COMMON) {
                        continue;
                    }
                    // The session is written back in the same one- or two-byte form, for example 5
                    // as 05 and 300 as 81 2C. Unlike Mumble's varint, it has no longer form for
                    // sessions of 0x4000 and up.
                    int s = talker.session, at = s < 0x80 ? 2 : 3;
                    byte[] out = new byte[packet.getLength() - 1 + at];
                    out[0] = buffer[0];
                    out[1] = (byte) (s < 0x80 ? s : 0x80 | s >> 8);
                    out[2] = (byte) s;
                    System.arraycopy(buffer, 1, out, at, packet.getLength() - 1);
                    for (Member other : room.members) {
                        if (other != talker && other.voice != null && !other.deaf && !other.selfDeaf) {
                            socket.send(new DatagramPacket(out, out.length, other.voice));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // stopped
        }
    }
}
